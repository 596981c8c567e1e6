/*
 * Runs a stored procedure and turns everything it returns into in-memory or disk-backed models.
 * creatCacheableDataModel gathers the IN values (from get_IN_Parameters, processed by the
 * calculator, formulas evaluated), then opens a connection. It binds each declaration by position
 * into the statement callSQL builds and reads every result set before the OUT parameters.
 * Declarations and parameters are matched by name ignoring case, so the declaration order alone
 * fixes the placeholder positions. readXML and writeXML keep the settings as Attributes,
 * Connection, Query, Parameters and Declarations elements.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stored procedure call: the connection, the procedure (its name, or a whole "{call ...}"
 * statement), its declared parameters in call order and the values of its IN parameters, by
 * name. A run gives one model per result set the call returns ("Table1", "Table2"...) and one per
 * OUT parameter, named after it: a cursor's rows, or one row holding the value. A result longer
 * than maxMemRowCount (when not negative) is kept on disk.
 */
public class StoreProcedure implements XMLable, Serializable {

    private Connection database;
    private String query;
    /**
     * Both arrays start empty, so every loop over them works before any setter or readXML has run.
     */
    private StoreProcedureParameter[] declarations = new StoreProcedureParameter[0];
    private ParameterProvider[] parameters = new ParameterProvider[0];
    /**
     * The default -1 keeps every result in memory however many rows it has.
     */
    private int maxMemRowCount = -1;

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setDeclarations(StoreProcedureParameter[] declarations) {
        this.declarations = declarations;
    }

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters;
    }

    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }

    /**
     * @return the values of the IN and INOUT parameters, in call order; a parameter without a
     * value comes with none
     */
    public ParameterProvider[] get_IN_Parameters() {
        List<ParameterProvider> list = new ArrayList<ParameterProvider>();
        for (int i = 0; i < declarations.length; i++) {
            // Only OUT is excluded, so INOUT parameters get a value too: declarations a IN, b OUT,
            // c INOUT give [a, c].
            if (declarations[i].getDirection() != StoreProcedureParameter.OUT) {
                ParameterProvider value = findParameter(declarations[i].getName());
                if (value == null) {
                    // A placeholder with just the name keeps the position and is later bound as
                    // SQL NULL.
                    value = new Parameter();
                    value.setName(declarations[i].getName());
                }
                list.add(value);
            }
        }
        return list.toArray(new ParameterProvider[list.size()]);
    }

    private ParameterProvider findParameter(String name) {
        for (int i = 0; i < parameters.length; i++) {
            // Names match ignoring case; the first match wins and null entries are skipped.
            if (parameters[i] != null && name.equalsIgnoreCase(parameters[i].getName())) {
                return parameters[i];
            }
        }
        return null;
    }

    /**
     * Calls the procedure with the IN values the calculator gives (formulas evaluated).
     *
     * @param cached true when the models are shared through a cache, so releasing one keeps its rows
     */
    public ProcedureDataModel[] creatCacheableDataModel(CalculatorProvider calculator, boolean cached) {
        Map<String, Object> values = new HashMap<String, Object>();
        Parameter[] ins = Parameter.providers2Parameter(Calculator.processParameters(calculator, get_IN_Parameters()));
        for (int i = 0; i < ins.length; i++) {
            Object value = ins[i].getValue();
            // A failed formula is logged and its raw text is kept as the value, so the call still
            // runs.
            if (StableUtils.canBeFormula(value)) {
                try {
                    value = calculator.eval(value.toString());
                } catch (UtilEvalError e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
            // Upper-casing the key makes the lookup below case-insensitive like findParameter; two
            // values whose names differ only in case keep the later one.
            values.put(ins[i].getName().toUpperCase(), value);
        }
        List<ProcedureDataModel> models = new ArrayList<ProcedureDataModel>();
        java.sql.Connection conn = null;
        try {
            conn = database.createConnection();
            // callSQL puts one placeholder per declaration in order, so JDBC index i + 1 is
            // declaration i.
            CallableStatement cs = conn.prepareCall(callSQL());
            for (int i = 0; i < declarations.length; i++) {
                StoreProcedureParameter p = declarations[i];
                if (p.getDirection() != StoreProcedureParameter.OUT) {
                    Object value = values.get(p.getName().toUpperCase());
                    if (value == null) {
                        // A missing value is bound as SQL NULL of the declared type, not skipped,
                        // so the placeholder count still matches.
                        cs.setNull(i + 1, p.getType());
                    } else {
                        cs.setObject(i + 1, value);
                    }
                }
                if (p.getDirection() != StoreProcedureParameter.IN) {
                    // OUT and INOUT declarations are registered; an INOUT is both bound above and
                    // registered here.
                    cs.registerOutParameter(i + 1, p.getType());
                }
            }
            boolean isResultSet = cs.execute();
            // Keeps going while there is a result set or an update count; update counts are
            // skipped, and n grows only for result sets, so result set, update count, result set
            // give Table1 and Table2.
            for (int n = 1; isResultSet || cs.getUpdateCount() != -1; isResultSet = cs.getMoreResults()) {
                if (isResultSet) {
                    ResultSet rs = cs.getResultSet();
                    models.add(createModel(rs, "Table" + n++, cached));
                    // The rows are already copied by createModel, so the model holds no open
                    // cursor.
                    rs.close();
                }
            }
            // OUT values are read only after every result has been consumed, the order JDBC calls
            // for on a callable statement.
            for (int i = 0; i < declarations.length; i++) {
                StoreProcedureParameter p = declarations[i];
                if (p.getDirection() != StoreProcedureParameter.IN) {
                    Object value = cs.getObject(i + 1);
                    // A cursor OUT parameter becomes that cursor's rows; any other value becomes
                    // one row with one column, both named after the parameter.
                    if (value instanceof ResultSet) {
                        models.add(createModel((ResultSet) value, p.getName(), cached));
                        ((ResultSet) value).close();
                    } else {
                        List<Object[]> rows = new ArrayList<Object[]>();
                        rows.add(new Object[]{value});
                        models.add(createModel(rows, new String[]{p.getName()}, p.getName(), cached));
                    }
                }
            }
            cs.close();
        } catch (Exception e) {
            // Any failure drops the models built so far and reaches the caller unchecked.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // The connection is closed on every path; a failure in close is logged so it does not
            // hide the call's own exception.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return models.toArray(new ProcedureDataModel[models.size()]);
    }

    private String callSQL() {
        String sql = query.trim();
        // A query starting with "{" is used unchanged, so it must have one placeholder per
        // declaration in declaration order.
        if (sql.startsWith("{")) {
            return sql;
        }
        // A plain name gets one "?" per declaration: "p" with two declarations gives "{call p(?,
        // ?)}", with none "{call p()}".
        StringBuilder call = new StringBuilder("{call ").append(sql).append('(');
        for (int i = 0; i < declarations.length; i++) {
            call.append(i == 0 ? "?" : ", ?");
        }
        return call.append(")}").toString();
    }

    private ProcedureDataModel createModel(ResultSet rs, String name, boolean cached) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        String[] columns = new String[meta.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            // JDBC columns count from 1; the label (alias if any) names the column.
            columns[i] = meta.getColumnLabel(i + 1);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        while (rs.next()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return createModel(rows, columns, name, cached);
    }

    private ProcedureDataModel createModel(List<Object[]> rows, String[] columns, String name, boolean cached) {
        // With maxMemRowCount 100, 150 rows go to disk and 100 stay in memory; -1 keeps all in
        // memory. Only the in-memory model gets the cached flag.
        if (maxMemRowCount >= 0 && rows.size() > maxMemRowCount) {
            return new DiskCacheProcereDataModel(rows, columns, name);
        }
        return new MemCachedProcedureDataModel(rows, columns, name, cached);
    }

    public void readXML(XMLableReader reader) {
        // Each call handles one child element; the element holding them all is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attributes".equals(tagName)) {
            maxMemRowCount = reader.getAttrAsInt("maxMemRowCount", -1);
        } else if ("Connection".equals(tagName)) {
            // A Connection element without a class attribute leaves the current connection in
            // place.
            if (reader.getAttrAsString("class", null) != null) {
                database = DataCoreXmlUtils.readXMLConnection(reader);
            }
        } else if ("Query".equals(tagName)) {
            String text = reader.getElementValue();
            // An empty Query element keeps the query already set.
            if (text != null) {
                query = text;
            }
        } else if ("Parameters".equals(tagName)) {
            final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if ("Parameter".equals(reader.getTagName())) {
                        list.add(StableXMLUtils.<ParameterProvider>readParameter(reader));
                    }
                }
            });
            // Each Parameters element replaces the whole array instead of adding to it.
            parameters = list.toArray(new ParameterProvider[list.size()]);
        } else if ("Declarations".equals(tagName)) {
            final List<StoreProcedureParameter> list = new ArrayList<StoreProcedureParameter>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if ("Declaration".equals(reader.getTagName())) {
                        // A missing direction reads as IN and a missing type as 0.
                        list.add(new StoreProcedureParameter(reader.getAttrAsString("name", null),
                                reader.getAttrAsString("charset", null),
                                reader.getAttrAsInt("direction", StoreProcedureParameter.IN), reader.getAttrAsInt("type", 0)));
                    }
                }
            });
            declarations = list.toArray(new StoreProcedureParameter[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Parameters are written in the layout StableXMLUtils reads back; charset is written only
        // when set, so reading back gives null again.
        writer.startTAG("Attributes").attr("maxMemRowCount", maxMemRowCount).end();
        if (database != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, database);
        }
        writer.startTAG("Query").textNode(query).end();
        StableXMLUtils.writeParameters(writer, parameters);
        writer.startTAG("Declarations");
        for (int i = 0; i < declarations.length; i++) {
            StoreProcedureParameter p = declarations[i];
            writer.startTAG("Declaration").attr("name", p.getName()).attr("direction", p.getDirection())
                    .attr("type", p.getType());
            if (p.getCharset() != null) {
                writer.attr("charset", p.getCharset());
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        StoreProcedure cloned = (StoreProcedure) super.clone();
        // The arrays are copied, but their elements and the connection are shared with the
        // original.
        cloned.declarations = declarations.clone();
        cloned.parameters = parameters.clone();
        return cloned;
    }

    public String toString() {
        // Shows the connection and the query, e.g. for logs.
        return database + "[Procedure:" + query + "]";
    }
}
