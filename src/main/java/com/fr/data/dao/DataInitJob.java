package com.fr.data.dao;

/**
 * Fills a table that was just created with its first rows.
 */
public interface DataInitJob {

    /**
     * The session's connection is shared with the operator's other sessions.
     */
    void run(JDBCDataAccessObjectOperator.Session session) throws Exception;
}
