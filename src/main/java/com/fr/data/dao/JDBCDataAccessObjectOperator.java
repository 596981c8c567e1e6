/*
 * Saves and loads mapped beans with hand-built SQL. Each bean class is looked up among the
 * ObjectTableMappers, its field mappers give the column list, DAOUtils reads and writes field
 * values, and a dialect turns table and column names into SQL text. Every session from
 * startSession shares one connection with auto commit off, so work is stored only on commit, and
 * closing any session closes the connection for all of them; the next startSession then opens a
 * fresh one.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.AbstractDialect;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Stores and reads objects in the tables of their {@link ObjectTableMapper}s over one database
 * connection, which its sessions share until one of them is closed.
 */
public class JDBCDataAccessObjectOperator {

    private final com.fr.data.impl.Connection database;
    private final ObjectTableMapper[] mappers;
    /**
     * This connection is shared by every session and is replaced in startSession when it is null
     * or closed.
     */
    private Connection conn;

    public JDBCDataAccessObjectOperator(com.fr.data.impl.Connection database, ObjectTableMapper[] mappers) {
        this.database = database;
        this.mappers = mappers;
    }

    /**
     * Creates the tables that are missing or differ, then fills new ones through their data init
     * jobs, in one transaction.
     */
    public void initTables() throws Exception {
        ObjectMappingTable[] tables = new ObjectMappingTable[mappers.length];
        for (int i = 0; i < mappers.length; i++) {
            tables[i] = new ObjectMappingTable(mappers[i]);
        }
        // Opening a session here makes sure the shared connection exists before the dialect runs
        // initTables on it.
        Connection c = startSession().conn;
        ((AbstractDialect) DialectFactory.generateDialect(c)).initTables(this, c, tables);
    }

    /**
     * @return a session on the shared connection, opened (without auto commit) when needed
     */
    public synchronized Session startSession() throws Exception {
        // Synchronized so that two threads cannot both find no connection and each open one; auto
        // commit is turned off once, when the connection is created.
        if (conn == null || conn.isClosed()) {
            conn = database.createConnection();
            conn.setAutoCommit(false);
        }
        return new Session(conn);
    }

    private ObjectTableMapper mapperOf(Class clazz) {
        for (int i = 0; i < mappers.length; i++) {
            // Matching is by exact class, so a subclass of a mapped class finds no mapper and gets
            // IllegalArgumentException.
            if (mappers[i].getObjectClass() == clazz) {
                return mappers[i];
            }
        }
        throw new IllegalArgumentException("No ObjectTableMapper for " + clazz);
    }

    /**
     * Statements of one unit of work.
     */
    public class Session {
        private final Connection conn;
        private final Dialect dialect;

        private Session(Connection conn) {
            this.conn = conn;
            // The dialect is looked up once per session and turns every table and column name into
            // SQL text.
            this.dialect = DialectFactory.generateDialect(conn);
        }

        /**
         * Updates the object's row, or inserts it; an unset numeric primary key (null or below 1)
         * gets the next number after the table's largest.
         */
        public void save(Object bean) throws Exception {
            ObjectTableMapper mapper = mapperOf(bean.getClass());
            FieldColumnMapper[] fields = mapper.getFieldColumnMappers();
            FieldColumnMapper key = mapper.getPrimaryKey();
            String table = dialect.column2SQL(mapper.getTable().getName());
            Object keyValue = key == null ? null : DAOUtils.getFieldValue(bean, key.getFieldName());
            // A key counts as unset when it is null or a number below 1, such as 0 or -1; such a
            // bean gets the next key and is always inserted. A class without a primary key skips
            // both branches and is always inserted.
            if (key != null && (keyValue == null || (keyValue instanceof Number && ((Number) keyValue).longValue() < 1))) {
                keyValue = nextKey(table, key);
                // The key is written back so the caller sees it; setFieldValue converts the long
                // to the field's type, such as int.
                DAOUtils.setFieldValue(bean, key.getFieldName(), keyValue);
            } else if (key != null) {
                StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
                // n counts the columns written so far, putting commas between columns but none
                // before the first, even when the key comes first and is skipped.
                for (int i = 0, n = 0; i < fields.length; i++) {
                    if (fields[i] != key) {
                        sql.append(n++ > 0 ? ", " : "").append(dialect.column2SQL(fields[i].getColumnName())).append(" = ?");
                    }
                }
                sql.append(" WHERE ").append(dialect.column2SQL(key.getColumnName())).append(" = ?");
                PreparedStatement ps = conn.prepareStatement(sql.toString());
                try {
                    int index = 1;
                    for (int i = 0; i < fields.length; i++) {
                        if (fields[i] != key) {
                            setValue(ps, index++, DAOUtils.getFieldValue(bean, fields[i].getFieldName()), fields[i].getColumnType());
                        }
                    }
                    // The key binds last because its placeholder sits in the WHERE clause, after
                    // every SET column.
                    setValue(ps, index, keyValue, key.getColumnType());
                    // No row updated means the key is not in the table yet, so control falls
                    // through to the INSERT with the bean's own key.
                    if (ps.executeUpdate() > 0) {
                        return;
                    }
                } finally {
                    ps.close();
                }
            }
            // The insert lists every field, key included, in mapper order, with one placeholder
            // per column.
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                sql.append(i > 0 ? ", " : "").append(dialect.column2SQL(fields[i].getColumnName()));
                marks.append(i > 0 ? ", ?" : "?");
            }
            PreparedStatement ps = conn.prepareStatement(sql.append(") VALUES (").append(marks).append(')').toString());
            try {
                for (int i = 0; i < fields.length; i++) {
                    setValue(ps, i + 1, DAOUtils.getFieldValue(bean, fields[i].getFieldName()), fields[i].getColumnType());
                }
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }

        /**
         * @return the object whose primary key has the value, or null
         */
        public Object load(Class clazz, Object keyValue) throws Exception {
            ObjectTableMapper mapper = mapperOf(clazz);
            FieldColumnMapper key = mapper.getPrimaryKey();
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + dialect.column2SQL(mapper.getTable().getName())
                    + " WHERE " + dialect.column2SQL(key.getColumnName()) + " = ?");
            try {
                setValue(ps, 1, keyValue, key.getColumnType());
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                Object bean = clazz.newInstance();
                FieldColumnMapper[] fields = mapper.getFieldColumnMappers();
                for (int i = 0; i < fields.length; i++) {
                    // Columns are read by name with getObject and converted by setFieldValue, so
                    // an SQL NULL becomes 0 or false for a primitive field.
                    DAOUtils.setFieldValue(bean, fields[i].getFieldName(), rs.getObject(fields[i].getColumnName()));
                }
                rs.close();
                return bean;
            } finally {
                ps.close();
            }
        }

        public void commit() throws SQLException {
            conn.commit();
        }

        /**
         * Closes the shared connection; the next session opens a new one.
         */
        public void close() throws SQLException {
            conn.close();
        }

        private long nextKey(String table, FieldColumnMapper key) throws SQLException {
            PreparedStatement ps = conn.prepareStatement("SELECT MAX(" + dialect.column2SQL(key.getColumnName()) + ") FROM " + table);
            try {
                ResultSet rs = ps.executeQuery();
                // MAX over an empty table is SQL NULL, which getLong reads as 0, so the first key
                // is 1; if the largest key is 7, the result is 8.
                long max = rs.next() ? rs.getLong(1) : 0;
                rs.close();
                return max + 1;
            } finally {
                ps.close();
            }
        }

        private void setValue(PreparedStatement ps, int index, Object value, int sqlType) throws SQLException {
            if (value == null) {
                // Null is bound with setNull and the column's java.sql.Types code, the only place
                // this session uses the mapper's type.
                ps.setNull(index, sqlType);
                return;
            }
            // A plain java.util.Date is turned into a Timestamp by its milliseconds before
            // setObject; java.sql.Date and Timestamp pass as they are.
            if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof Timestamp)) {
                value = new Timestamp(((Date) value).getTime());
            }
            ps.setObject(index, value);
        }
    }
}
