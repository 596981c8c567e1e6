package com.fr.data;

import com.fr.stable.xml.XMLable;

/**
 * A job a DMLConfig runs after each row it writes, the row's values named by column in the
 * calculator.
 */
public interface SubmitJob extends FinishJob, XMLable {
}
