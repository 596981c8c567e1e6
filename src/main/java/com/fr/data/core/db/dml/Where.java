package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND, each comparing a column with a value bound as a parameter.
 */
public class Where implements Serializable {

    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_OR_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_OR_EQUAL = 5;

    /**
     * Indexed by the operator constants, so EQUAL to LESS_OR_EQUAL must keep the values 0 to 5 in
     * this array's order.
     */
    private static final String[] OPERATORS = {" = ", " <> ", " > ", " >= ", " < ", " <= "};

    private List<ColumnValue> conditions = new ArrayList<ColumnValue>();

    /**
     * Adds column = value, the value bound as the driver's object.
     */
    public void addColumn(String name, Object value) {
        // Type 0 marks the column type as unknown.
        addColumn(name, 0, EQUAL, value);
    }

    /**
     * @param type the java.sql.Types code of the column (0 when unknown)
     * @param operator one of EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL
     */
    public void addColumn(String name, int type, int operator, Object value) {
        conditions.add(new ColumnValue(name, type, operator, value));
    }

    /**
     * @return whether where holds at least one condition
     */
    public static boolean validate(Where where) {
        return where != null && !where.conditions.isEmpty();
    }

    /**
     * @return " WHERE ..." with a ? per value, or "" without conditions. A null value (as the
     * dialect counts null) compares as IS NULL or IS NOT NULL.
     */
    public String toSQL(Dialect dialect) {
        StringBuffer sb = new StringBuffer();
        for (ColumnValue c : conditions) {
            // The first condition opens with WHERE and the later ones join with AND, e.g. two
            // conditions give " WHERE a = ? AND b = ?".
            sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(dialect.column2SQL4WhereSQL(c.name, c.type));
            // Only EQUAL and NOT_EQUAL turn a null value into an IS NULL test, which takes no ?. A
            // null compared with GREATER still gets a ?.
            if (isNullTest(c, dialect)) {
                sb.append(c.operator == NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
            } else {
                // An operator outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
                sb.append(OPERATORS[c.operator]).append('?');
            }
        }
        return sb.toString();
    }

    /**
     * Binds the values from parameter index on.
     */
    void bind(PreparedStatement ps, int index, Connection conn, Dialect dialect, Table table) throws SQLException {
        for (ColumnValue c : conditions) {
            // Must skip exactly the conditions toSQL wrote as IS NULL tests, or the values shift
            // against the ? marks.
            if (!isNullTest(c, dialect)) {
                // The index advances only for values actually bound.
                c.bind(ps, index++, conn, dialect, table);
            }
        }
    }

    /**
     * The EQUAL conditions, which name the values a row inserted in place of the matched ones takes.
     */
    List<ColumnValue> getEqualColumns() {
        List<ColumnValue> list = new ArrayList<ColumnValue>();
        for (ColumnValue c : conditions) {
            if (c.operator == EQUAL) {
                list.add(c);
            }
        }
        return list;
    }

    private static boolean isNullTest(ColumnValue c, Dialect dialect) {
        // The one test both toSQL and bind use, which keeps the SQL text and the bound values in
        // step.
        return (c.operator == EQUAL || c.operator == NOT_EQUAL) && DBUtils.isNULL(c.value, dialect);
    }
}
