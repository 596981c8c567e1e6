/*
 * Declares the contract of a formula calculator: it resolves variables and functions through
 * NameSpaces that can be pushed and removed, evaluates expressions given as strings, Nodes or
 * FormulaProvider objects, parses text into Expression objects, tracks current cell positions as
 * ColumnRow values, and stores attributes. The string constants are fixed names that
 * implementations and callers share.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import antlr.ANTLRException;

public interface CalculatorProvider {
    public static final String SESSION_ID = "sessionID";


    public static final String SERVLET_URL = "servletURL";
    public static final String SERVER_URL = "serverURL";

    public static final String SERVER_SCHEMA = "serverSchema";

    public static final String SERVER_NAME = "serverName";

    public static final String SERVER_PORT = "serverPort";

    public static final String CONTEXT_PATH = "contextPath";

    public static final String FR_HOME = "FR_HOME";
    public static final String ENV_HOME = "ENV_HOME";

    public static final String PROJECTNAME = "lic_PROJECTNAME";


    public static final String REPORT_NAME = "reportName";
    public static final String FORMLET_NAME = "formletName";
    public static final String SESSION_HEART_BEAT = "session_heart_beat";


    /**
     * 从NameSpace里搜索对应的变量
     */
    Object resolveVariable(Object var);

    /**
     * 从NameSpace里搜索对应的方法
     */
    Function resolveMethod(Object expression);

    void setCurrentFromColumnRow(ColumnRow columnRow);

    ColumnRow getCurrentFromColumnRow();

    Object eval(Node node) throws UtilEvalError;

    Object evalValue(String expression) throws UtilEvalError;

    Object eval(String expression) throws UtilEvalError;

    Object evalValue(FormulaProvider formalNode) throws UtilEvalError;

    Object evalValue(Node node) throws UtilEvalError;

    Object eval(FormulaProvider formalNode) throws UtilEvalError;



    /**
     * 从NameSpace里搜索对应的变量(包含内部计算指标)
     */
    Object resolveVariableInCE(Object var);

    /**
     * 对 LiteralString 做处理
     */
    String exStatement(ColumnRow col, String word);

    ColumnRow getCurrentColumnRow();

    void setCurrentColumnRow(ColumnRow columnRow);

    /**
     * This is paired with setAttribute and removeAttribute for the same CalculatorKey; each key
     * has its own index, so values stored under different keys stay apart.
     */
    Object getAttribute(CalculatorKey key);

    /**
     * @deprecated Use {@link CalculatorProvider#setAttribute(CalculatorKey Key, Object Value)} instead
     */
    @Deprecated
    void setAttribute(Class clazz, Object value);

    /**
     * @deprecated Use {@link CalculatorProvider#getAttribute(CalculatorKey key)} instead
     */
    @Deprecated
    Object getAttribute(Class clazz);

    void setAttribute(CalculatorKey key, Object value);

    void removeAttribute(CalculatorKey key);


    /**
     * Named values set here are separate from the CalculatorKey attributes, and remove takes the
     * same name.
     */
    void set(String name, Object value);

    void remove(String name);

    void pushNameSpace(NameSpace namespace);

    /**
     * The boolean result reports whether the namespace was removed.
     */
    boolean removeNameSpace(NameSpace namespace);

    Object resolveRelateCellElements(ColumnRow columnRow);

    /**
     * Parsing failures come out as the ANTLR library's ANTLRException rather than UtilEvalError.
     */
    public Expression parse(String expr) throws ANTLRException;

    public Expression parse(Object ob) throws ANTLRException;

}
