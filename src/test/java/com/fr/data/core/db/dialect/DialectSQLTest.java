/*
 * Builds dialects directly and compares the SQL strings they return, with no connection needed
 * except for the factory check. The second test fakes Connection and DatabaseMetaData with dynamic
 * proxies, each answering only the one method the factory needs and returning null otherwise.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.DoubleTypeHandler;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Types;

import static org.junit.Assert.assertEquals;

/**
 * The SQL the dialects of databases without a test server write for paging, quoting and types.
 */
public class DialectSQLTest {

    private static final String SQL = "select id, name from t order by id";

    @Test
    public void pagingQuotingAndTypes() {
        Dialect oracle = new OracleDialect();
        // Oracle pages by nesting: with offset 20 and limit 10, the inner query keeps rownum <= 20
        // + 10 = 30 and the outer one drops rownum_ <= 20, leaving rows 21 to 30.
        assertEquals("select * from ( select row_.*, rownum rownum_ from ( " + SQL
                + " ) row_ where rownum <= 30) where rownum_ > 20", oracle.getLimitString(SQL, 20, 10));
        assertEquals("select * from \"t\" where rownum <= 3", oracle.getTopNRowSql(3, new Table("t")));
        assertEquals("s.\"t\"", oracle.table2SQL(new Table("s", "t")));
        // A VARCHAR of 5000 comes out as VARCHAR2(4000), so the requested length is capped at
        // 4000; INTEGER becomes plain NUMBER without its length.
        assertEquals("VARCHAR2(4000)", oracle.columnType2SQL(Types.VARCHAR, "5000"));
        assertEquals("NUMBER", oracle.columnType2SQL(Types.INTEGER, "10"));

        Dialect sqlServer = new MSSQL2005Dialect();
        // With offset 0, SQL Server only needs top 10 inserted after select.
        assertEquals("select top 10 id, name from t order by id", sqlServer.getLimitString(SQL, 0, 10));
        // The count query wraps the select without its order by clause, which SQL Server rejects
        // in a derived table that has no top.
        assertEquals("SELECT COUNT(*) FROM (select id, name from t ) t", sqlServer.getCountSql(SQL));
        // Surrounding spaces are trimmed before the name is put in brackets.
        assertEquals("[name]", sqlServer.column2SQL(" name "));
        assertEquals("datetime", sqlServer.columnType2SQL(Types.TIMESTAMP, "0"));
        // The 2008 dialect maps TIMESTAMP to datetime2 where 2005 gives datetime; the 2012 dialect
        // pages by appending offset and fetch to the query.
        assertEquals("datetime2", new MSSQL2008Dialect().columnType2SQL(Types.TIMESTAMP, "0"));
        assertEquals(SQL + " offset 20 rows fetch next 10 rows only", new MSSQL2012Dialect().getLimitString(SQL, 20, 10));

        Dialect sybase = new SybaseDialect();
        assertEquals("select top 3 * from t", sybase.getTopNRowSql(3, new Table("t")));
        // Sybase leaves both table and column names unquoted.
        assertEquals("name", sybase.column2SQL("name"));
        assertEquals("numeric(20)", sybase.columnType2SQL(Types.BIGINT, "20"));

        Dialect access = new AccessDialect();
        assertEquals("select top 10 id, name from t order by id", access.getLimitString(SQL, 0, 10));
        // Access's row range does not use the bounds 5 and 10; it only selects the listed columns
        // from the wrapped query.
        assertEquals("select id from (" + SQL + ")", access.getRowRangeSql(SQL, 5, 10, new String[]{"id"}));
        assertEquals("[t]", access.table2SQL(new Table("t")));
        assertEquals("longchar", access.columnType2SQL(Types.LONGVARCHAR, "0"));

        Dialect sqlite = new SQLiteDialect();
        // SQLite returns the query unchanged for a row range.
        assertEquals(SQL, sqlite.getRowRangeSql(SQL, 5, 10, null));
        assertEquals("SELECT COUNT(*) AS rowcount FROM (" + SQL + ") t", sqlite.getCountSql(SQL));
        assertEquals("t", sqlite.table2SQL(new Table("t")));
        assertEquals("VARCHAR", sqlite.columnType2SQL(Types.VARCHAR, "20"));
        // The type handler factory reads SQLite REAL columns with DoubleTypeHandler.
        assertEquals(DoubleTypeHandler.class, sqlite.buildSQLTypeHandlerFactory().getTypeHandler(Types.REAL).getClass());
    }

    @Test
    public void sybaseProductNamesGiveTheSybaseDialect() {
        for (final String product : new String[]{"Sybase SQL Server", "ASE"}) {
            // Both proxies return null for every method but the one the factory asks for.
            final DatabaseMetaData meta = proxy(DatabaseMetaData.class, (p, m, a) -> "getDatabaseProductName".equals(m.getName()) ? product : null);
            Connection conn = proxy(Connection.class, (p, m, a) -> "getMetaData".equals(m.getName()) ? meta : null);
            // The product name is the assertion message, so a failure shows which of the two names
            // was not recognised.
            assertEquals(product, SybaseDialect.class, DialectFactory.generateDialect(conn).getClass());
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler));
    }
}
