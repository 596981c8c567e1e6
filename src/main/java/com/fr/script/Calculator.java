package com.fr.script;

import antlr.ANTLRException;
import com.fr.general.FRLogger;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import com.fr.stable.script.PropertiesMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The formula engine: parses formulas and evaluates them against a stack of namespaces. Names
 * are searched in the calculator's own variables (set), then the namespaces from the last pushed
 * down, then the default namespace the server registers under the NameSpace interface name
 * (DefaultNameSpace: true, false, null, saved variables and the functions).
 */
public class Calculator implements CalculatorProvider {
    /**
     * Looked up from StableFactory on every search, never cached, so whatever is registered under
     * this name at call time is the one used.
     */
    private static final String DEFAULT_NAMESPACE = NameSpace.class.getName();
    private static final int VARIABLE = 0;
    private static final int METHOD = 1;
    private static final int RELATE_CELLS = 2;

    /**
     * ThreadLocal values stay with the thread until clearThreadSavedParameter removes them. A
     * thread reused for another request still sees them if they are not cleared.
     */
    private static final ThreadLocal<Map<Object, Object>> SAVED_VARIABLES = new ThreadLocal<Map<Object, Object>>();
    /**
     * This is only ever replaced, never removed; putThreadSavedNameSpace(null) makes the getter
     * return null.
     */
    private static final ThreadLocal<NameSpace> SAVED_SESSION_NAMESPACE = new ThreadLocal<NameSpace>();

    /**
     * The last element is searched first.
     */
    private final List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    /**
     * Checked before any namespace. A name set to null still hides every namespace, because
     * resolveVariable tests containsKey.
     */
    private final Map<String, Object> variables = new HashMap<String, Object>();
    private final PropertiesMap attributes = new PropertiesMap();
    private final Map<Class, Object> classAttributes = new HashMap<Class, Object>();
    private ColumnRow currentColumnRow;
    private ColumnRow currentFromColumnRow;

    private Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * The variables saved for the current thread (request), read by DefaultNameSpace; null when
     * none were saved.
     */
    public static Map<Object, Object> getSavedVariables() {
        return SAVED_VARIABLES.get();
    }

    public static void putThreadSavedParameter(Object name, Object value) {
        // The map is created on the first save for each thread.
        if (SAVED_VARIABLES.get() == null) {
            SAVED_VARIABLES.set(new HashMap<Object, Object>());
        }
        SAVED_VARIABLES.get().put(name, value);
    }

    public static void clearThreadSavedParameter() {
        SAVED_VARIABLES.remove();
    }

    /**
     * The session namespace saved for the current thread, searched by DefaultNameSpace after the
     * saved variables.
     */
    public static NameSpace getSavedSessionNameSpace() {
        return SAVED_SESSION_NAMESPACE.get();
    }

    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        SAVED_SESSION_NAMESPACE.set(nameSpace);
    }

    /**
     * Copies of the parameters holding the values for this calculation: the value of a variable
     * of the parameter's name, else the result of a formula default value, else the default.
     */
    public static ParameterProvider[] processParameters(CalculatorProvider calculator, ParameterProvider[] parameters) {
        if (parameters == null) {
            // Null input gives an empty array, never null.
            return new ParameterProvider[0];
        }
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            try {
                // The parameter is cloned, so the defaults of the given parameters are never
                // overwritten.
                ParameterProvider parameter = (ParameterProvider) parameters[i].clone();
                Object value = calculator.resolveVariable(parameter.getName());
                // A formula default is evaluated only when no variable of that name resolves to a
                // value.
                if (value == null && parameter.getValue() instanceof FormulaProvider) {
                    value = calculator.evalValue((FormulaProvider) parameter.getValue());
                }
                // With neither a variable nor a formula result, the clone keeps its own default.
                if (value != null) {
                    parameter.setValue(value);
                }
                result[i] = parameter;
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                // On any failure the original, uncloned parameter goes in its slot. The result
                // still has exactly one entry per input parameter.
                result[i] = parameters[i];
            }
        }
        return result;
    }

    private Object lookup(int kind, Object key) {
        // Index -1 stands for the default namespace, so it is searched after all pushed ones. With
        // [A, B] pushed, the order is B, A, then the default.
        for (int i = nameSpaces.size() - 1; i >= -1; i--) {
            NameSpace ns = i >= 0 ? nameSpaces.get(i) : StableFactory.getMarkedObject(DEFAULT_NAMESPACE, NameSpace.class);
            Object found = ns == null ? null : kind == VARIABLE ? ns.getVariable(key, this)
                    : kind == METHOD ? ns.getMethod(key, this) : ns.getRelateCellElements((ColumnRow) key, this);
            // The first non-null answer wins; a namespace that returns null leaves the name to the
            // next one.
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Object resolveVariable(Object var) {
        if (variables.containsKey(var)) {
            return variables.get(var);
        }
        return lookup(VARIABLE, var);
    }

    /**
     * Resolves exactly as resolveVariable does.
     */
    public Object resolveVariableInCE(Object var) {
        return resolveVariable(var);
    }

    public Function resolveMethod(Object expression) {
        return (Function) lookup(METHOD, expression);
    }

    public Object resolveRelateCellElements(ColumnRow columnRow) {
        return lookup(RELATE_CELLS, columnRow);
    }

    /**
     * The authentication of the current user: the variable fr_authentication_key (a session
     * parameter), either an Authentication or a role name.
     */
    public Object evalAuth() {
        return resolveVariable(Constants.P.PRIVILEGE_AUTHENCATION_KEY);
    }

    public Expression parse(String expr) throws ANTLRException {
        return FormulaParser.parse(expr);
    }

    public Expression parse(Object ob) throws ANTLRException {
        // For a FormulaProvider its content is parsed, for any other object its toString; null is
        // passed on as null.
        return parse(ob instanceof FormulaProvider ? ((FormulaProvider) ob).getContent() : ob == null ? null : ob.toString());
    }

    public Object eval(Node node) throws UtilEvalError {
        return node.eval(this);
    }

    public Object evalValue(Node node) throws UtilEvalError {
        return eval(node);
    }

    /**
     * Parses and evaluates the formula text, with or without a leading "="; a syntax error comes
     * back as UtilEvalError.
     */
    public Object eval(String expression) throws UtilEvalError {
        try {
            return eval(parse(expression));
        } catch (ANTLRException e) {
            // Syntax errors reach callers as UtilEvalError carrying the parser's message, so they
            // need catch only one type.
            throw new UtilEvalError(e.getMessage());
        }
    }

    public Object evalValue(String expression) throws UtilEvalError {
        return eval(expression);
    }

    public Object eval(FormulaProvider formalNode) throws UtilEvalError {
        return eval(formalNode.getContent());
    }

    public Object evalValue(FormulaProvider formalNode) throws UtilEvalError {
        return eval(formalNode);
    }

    /**
     * Looks up the cells the formula word refers to as related to col (the cell engine records
     * them while its ExTool creates relations) and gives back the formula text.
     */
    public String exStatement(ColumnRow col, String word) {
        // The old position is restored in the finally block, even when parsing fails, so the
        // caller's current cell is unchanged afterwards.
        ColumnRow old = currentColumnRow;
        currentColumnRow = col;
        try {
            Expression expression = parse(word);
            List<Node> nodes = new ArrayList<Node>();
            expression.collect(nodes);
            for (Node node : nodes) {
                if (node instanceof ColumnRowRange) {
                    // The result is discarded; the lookup is made so that the namespaces see which
                    // cells relate to col.
                    resolveRelateCellElements(((ColumnRowRange) node).getColumnRow());
                }
            }
            return expression.toString();
        } catch (ANTLRException e) {
            // Text that does not parse is given back unchanged.
            return word;
        } finally {
            currentColumnRow = old;
        }
    }

    public ColumnRow getCurrentColumnRow() {
        return currentColumnRow;
    }

    public void setCurrentColumnRow(ColumnRow columnRow) {
        this.currentColumnRow = columnRow;
    }

    public ColumnRow getCurrentFromColumnRow() {
        return currentFromColumnRow;
    }

    public void setCurrentFromColumnRow(ColumnRow columnRow) {
        this.currentFromColumnRow = columnRow;
    }

    public Object getAttribute(CalculatorKey key) {
        return attributes.get(key);
    }

    public void setAttribute(CalculatorKey key, Object value) {
        attributes.put(key, value);
    }

    public void removeAttribute(CalculatorKey key) {
        attributes.remove(key);
    }

    /**
     * Attributes keyed by class are kept apart from the CalculatorKey attributes; neither getter
     * sees the other's entries.
     */
    @Deprecated
    public void setAttribute(Class clazz, Object value) {
        classAttributes.put(clazz, value);
    }

    @Deprecated
    public Object getAttribute(Class clazz) {
        return classAttributes.get(clazz);
    }

    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public void remove(String name) {
        variables.remove(name);
    }

    public void pushNameSpace(NameSpace namespace) {
        // Null is ignored, so the lookup loop never meets a null pushed namespace.
        if (namespace != null) {
            nameSpaces.add(namespace);
        }
    }

    public boolean removeNameSpace(NameSpace namespace) {
        // Searched from the top, and compared by identity, not equals. If the same namespace was
        // pushed twice, only the most recent push is removed.
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            if (nameSpaces.get(i) == namespace) {
                nameSpaces.remove(i);
                return true;
            }
        }
        return false;
    }
}
