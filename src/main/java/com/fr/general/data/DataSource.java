package com.fr.general.data;

import com.fr.stable.xml.XMLable;

/**
 * Where a file-backed table data reads its bytes from.
 */
public interface DataSource extends XMLable {
}
