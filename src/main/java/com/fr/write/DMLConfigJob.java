package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;

/**
 * A submit job that writes rows itself; a DMLConfig collecting feedback takes its rows too.
 */
public interface DMLConfigJob extends SubmitJob {

    /**
     * The rows this job wrote, in the form a DMLConfig collecting feedback takes them.
     */
    DBFeedback getFeedback();
}
