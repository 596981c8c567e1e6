package com.fr.data.dao;

import java.sql.ResultSet;

/**
 * Reads what a query returns; the caller closes the result set.
 */
public interface ResultSetExtractor {

    /**
     * Must leave rs open, since closing it is the caller's job.
     */
    Object extractData(ResultSet rs) throws Exception;
}
