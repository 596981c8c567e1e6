/*
 * Deletes the rows matching the condition built from a row's values. Both the single and the batch
 * submit paths end in simpleSubmit, which builds a dialect-specific Delete for the table and
 * executes it on the given connection. Statements are cached per connection in pstmtMap, but the
 * factory method behind that cache throws UnsupportedOperationException here.
 */
package com.fr.write.config;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Where;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DeleteConfig extends DMLConfig {
	
	protected Map pstmtMap = new HashMap();

	public DeleteConfig() {
		super();
	}

	/**
	 * The self map is not used. The result is the deleted row count from Delete.execute, or -1.
	 */
	public int dmlSubmit(Connection conn, Calculator c, Object[] mark,
			Map self) throws SQLException {
		return simpleSubmit(conn, c, mark);
	}

	protected int dmlSubmitBatch(int markIndex, Connection conn,
			Calculator c, Object[] mark, Map self) throws SQLException {
		return dmlSubmit(conn, c, mark, self);
	}

	public int simpleSubmit(Connection connection, Object[] mark)
			throws SQLException {
		return simpleSubmit(connection, null, mark);
	}

	public int simpleSubmit(Connection connection, Calculator c, Object[] mark)
			throws SQLException {
		final Where where = generateWhere(connection, mark);
		// -1 means nothing was run, because no condition could be built from mark or no table is
		// set.
		if (where == null || table==null) {
			return -1;
		}

		Dialect dialet = getDialect(connection);
		Delete d = new Delete(getTable(c), dialet);
		d.setWhere(where);

		return d.execute(connection);
	}

	protected PreparedStatement getPreparedStatement(Connection con)
			throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(con);
		if (pstmt == null) {
			pstmt = createPreparedStatement(con);
			pstmtMap.put(con, pstmt);
		}

		return pstmt;
	}

	protected PreparedStatement createPreparedStatement(Connection con)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	protected boolean isIgnoreUpdate(Calculator c) {
		return false;
	}
}
