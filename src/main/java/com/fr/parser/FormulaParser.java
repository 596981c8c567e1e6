/*
 * Turns formula text into an Expression tree and evaluates that tree against a CalculatorProvider.
 * The constructor first cuts the whole text into tokens. parse then walks those tokens once with
 * the shared cursor p, from binary(0) down through the precedence levels to primary, and rejects
 * any token left over. Each node evaluates its children and resolves names, cells and functions
 * through the calculator. The comparison and arithmetic operators, unary minus among them, go
 * through operate, which picks numeric, date or text handling from the operand types.
 */
package com.fr.parser;

import antlr.ANTLRException;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.script.FunctionHelper;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Recursive-descent parser of the formula language: numbers, "strings", arrays [1,2], + - * /,
 * comparisons (= == <> != < > <= >=), && ||, unary minus, parentheses, calls NAME(args) (the
 * name found case-insensitively by the calculator), names and $names, cells A1 and the
 * cell-relative forms &A1, B1[A1:-1] and B1[;A1:-1]. A leading "=" is skipped.
 */
public class FormulaParser {
    /**
     * Binary operator levels from lowest to highest precedence. binary(i) handles LEVELS[i] and
     * takes its operands from level i+1, so in "1+2*3" the + at level 3 gets 2*3 as its right
     * side. Operators of one level group to the left: "8-2-1" is (8-2)-1.
     */
    private static final String[][] LEVELS = {{"||"}, {"&&"}, {"==", "=", "<>", "!=", "<=", ">=", "<", ">"},
            {"+", "-"}, {"*", "/"}};
    /**
     * Regex tested on exactly two characters, so "<=" becomes one token rather than "<" then "=".
     * The bars are escaped because a bare | means alternation.
     */
    private static final String TWO_CHAR_OPS = "&&|\\|\\||==|<>|!=|<=|>=";

    /**
     * The untrimmed input, kept only to quote in error messages.
     */
    private final String text;
    // Each token is its kind (N number, S string, I name, O operator) followed by its text.
    private final List<String> tokens = new ArrayList<String>();
    /**
     * Index of the next unread token, shared by every parsing method and moved on only by accept,
     * primary and cell.
     */
    private int p;

    public static Expression parse(String text) throws ANTLRException {
        // Null is parsed as empty text, which has no tokens and so fails with "unexpected end".
        FormulaParser parser = new FormulaParser(text == null ? "" : text);
        Node root = parser.binary(0);
        // Input such as "1 2" parses the 1 and stops at p = 1 of 2 tokens, giving "unexpected 2".
        if (parser.p < parser.tokens.size()) {
            throw parser.error("unexpected " + parser.tokens.get(parser.p).substring(1));
        }
        return new Expression(root);
    }

    private FormulaParser(String text) throws ANTLRException {
        this.text = text;
        String t = text.trim();
        // One leading "=" is skipped, so "=1+2" and "1+2" give the same tokens.
        int i = t.startsWith("=") ? 1 : 0;
        while (i < t.length()) {
            char c = t.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // A number runs over digits and dots, so "1.2.3" is one token that number() later
            // rejects. A minus sign is always its own operator token.
            if (Character.isDigit(c)) {
                while (j < t.length() && (Character.isDigit(t.charAt(j)) || t.charAt(j) == '.')) {
                    j++;
                }
                tokens.add("N" + t.substring(i, j));
            } else if (c == '"') {
                // indexOf finds the closing quote, and j++ moves past it after the test. There is
                // no escape, so a string cannot hold a quote. For "ab" at i = 0, j becomes 4 and
                // the text is substring(1, 3), ab.
                j = t.indexOf('"', j);
                if (j++ < 0) {
                    throw error("unclosed string");
                }
                tokens.add("S" + t.substring(i + 1, j - 1));
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                while (j < t.length() && (Character.isLetterOrDigit(t.charAt(j)) || t.charAt(j) == '_' || t.charAt(j) == '$')) {
                    j++;
                }
                tokens.add("I" + t.substring(i, j));
            } else {
                // A two-character operator is taken first. Otherwise j stays i + 1 and the
                // character must be one of the single operators.
                if (i + 2 <= t.length() && t.substring(i, i + 2).matches(TWO_CHAR_OPS)) {
                    j = i + 2;
                } else if ("+-*/()[],;:&=<>".indexOf(c) < 0) {
                    throw error("unexpected character " + c);
                }
                tokens.add("O" + t.substring(i, j));
            }
            i = j;
        }
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw error(...) and the
     * compiler sees the path end.
     */
    private ANTLRException error(String message) {
        return new ANTLRException(message + " in formula: " + text);
    }

    /**
     * Only operator tokens match, since every token carries its kind: the string "+" is S+ and is
     * never accepted as the operator.
     */
    private boolean accept(String op) {
        if (p < tokens.size() && tokens.get(p).equals("O" + op)) {
            p++;
            return true;
        }
        return false;
    }

    private void expect(String op) throws ANTLRException {
        if (!accept(op)) {
            throw error("\"" + op + "\" expected");
        }
    }

    /**
     * Past the last level comes unary minus. It recurses on itself, so "--1" nests two Negative
     * nodes, and it binds tighter than *: "-2*3" is (-2)*3. After each match, the scan of this
     * level's operators starts again.
     */
    private Node binary(int level) throws ANTLRException {
        if (level == LEVELS.length) {
            return accept("-") ? new Negative(binary(level)) : primary();
        }
        Node left = binary(level + 1);
        for (boolean found = true; found; ) {
            found = false;
            for (String op : LEVELS[level]) {
                if (accept(op)) {
                    left = new Binary(op, left, binary(level + 1));
                    found = true;
                    break;
                }
            }
        }
        return left;
    }

    private Node primary() throws ANTLRException {
        if (p >= tokens.size()) {
            throw error("unexpected end");
        }
        String token = tokens.get(p++);
        String v = token.substring(1);
        switch (token.charAt(0)) {
            case 'N':
                return new Literal(number(v), v);
            case 'S':
                return new Literal(v, "\"" + v + "\"");
            case 'I':
                // A name followed by "(" is always a call, even when it also reads as a cell.
                if (accept("(")) {
                    List<Node> args = list(")");
                    return new FunctionCall(v, args.toArray(new Node[args.size()]));
                }
                if (!isCell(v)) {
                    return new Variable(v, null);
                }
                // A plain cell is wrapped in a Variable so its name can still be resolved when the
                // cell gives null. A bracketed form returns the range itself.
                ColumnRowRange range = new ColumnRowRange(ColumnRow.valueOf(v));
                if (!accept("[")) {
                    return new Variable(v, range);
                }
                // The range gets the location cell, the signed offset and whether ";" was given.
                // The offset must parse to an Integer, so "B1[A1:1.5]" or a missing number throws
                // "whole number expected". The sign is applied afterwards: ":-2" gives -2.
                boolean up = accept(";");
                ColumnRow location = cell();
                expect(":");
                int sign = accept("-") ? -1 : 1;
                Object offset = p < tokens.size() && tokens.get(p).startsWith("N") ? number(tokens.get(p++).substring(1)) : null;
                if (!(offset instanceof Integer)) {
                    throw error("whole number expected");
                }
                expect("]");
                range.setLocation(location, sign * ((Integer) offset).intValue(), up);
                return range;
            default:
                // Operator tokens that can open an operand: a parenthesis, an array literal or a
                // &A1 position.
                if (v.equals("(")) {
                    Node node = binary(0);
                    expect(")");
                    return new Paren(node);
                } else if (v.equals("[")) {
                    return new ArrayNode(list("]"));
                } else if (v.equals("&")) {
                    return new ColumnRowIndex(cell());
                }
                throw error("unexpected " + v);
        }
    }

    /**
     * Reads comma-separated expressions up to close. "f()" and "[]" give an empty list, and a
     * trailing comma as in "f(1,)" fails because ")" cannot start an expression.
     */
    private List<Node> list(String close) throws ANTLRException {
        List<Node> nodes = new ArrayList<Node>();
        if (!accept(close)) {
            do {
                nodes.add(binary(0));
            } while (accept(","));
            expect(close);
        }
        return nodes;
    }

    /**
     * The next token must be a name that ColumnRow.valueOf accepts; otherwise the error is "cell
     * expected".
     */
    private ColumnRow cell() throws ANTLRException {
        if (p < tokens.size() && tokens.get(p).startsWith("I") && isCell(tokens.get(p).substring(1))) {
            return ColumnRow.valueOf(tokens.get(p++).substring(1));
        }
        throw error("cell expected");
    }

    private static boolean isCell(String name) {
        return ColumnRow.valueOf(name) != null;
    }

    private Number number(String v) throws ANTLRException {
        Number number = GeneralUtils.string2Number(v);
        if (number == null) {
            throw error("bad number " + v);
        }
        return number;
    }

    /**
     * Null and Primitive.NULL count as 0, and booleans as 1 or 0. Other values may still come back
     * null from objectToNumber, which operate turns into the error value.
     */
    private static Number toNumber(Object o) {
        if (o == null || o == Primitive.NULL) {
            return Integer.valueOf(0);
        }
        if (o instanceof Boolean) {
            return Integer.valueOf(((Boolean) o).booleanValue() ? 1 : 0);
        }
        return GeneralUtils.objectToNumber(o, true);
    }

    /**
     * Integral boxed types only; any other Number goes through double arithmetic.
     */
    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /**
     * o as a number: a number, or a numeric text compared with a number.
     */
    private static Number comparable(Object o, Object other) {
        // Text is read as a number only against a number. So "10" against 9 compares numerically,
        // while "10" against "9" compares as text and is the smaller.
        return o instanceof Number ? (Number) o
                : o instanceof String && other instanceof Number ? GeneralUtils.string2Number((String) o) : null;
    }

    static Object operate(String op, Object l, Object r) {
        Number ln = comparable(l, r);
        Number rn = comparable(r, l);
        boolean numbers = ln != null && rn != null;
        // The ordering is computed for every operator: numerically, by Date order, or else by the
        // text of String.valueOf, where null reads as "null".
        int compare = numbers ? Double.compare(ln.doubleValue(), rn.doubleValue())
                : l instanceof Date && r instanceof Date ? ((Date) l).compareTo((Date) r)
                : String.valueOf(l).compareTo(String.valueOf(r));
        if (op.equals("=") || op.equals("==") || op.equals("<>") || op.equals("!=")) {
            // Numbers are equal by value, so 1 = 1.0 is true. The first character is "=" for = and
            // ==, which keeps equal as it is, and "<" or "!" for <> and !=, which negate it.
            boolean equal = numbers ? compare == 0 : ComparatorUtils.equals(l, r);
            return Boolean.valueOf(equal == (op.charAt(0) == '='));
        } else if (op.startsWith("<") || op.startsWith(">")) {
            return Boolean.valueOf(op.equals("<") ? compare < 0 : op.equals(">") ? compare > 0
                    : op.equals("<=") ? compare <= 0 : compare >= 0);
        } else if (op.equals("+") && (l instanceof String || r instanceof String)) {
            return (l == null ? "" : l.toString()) + (r == null ? "" : r.toString());
        }
        Number a = toNumber(l);
        Number b = toNumber(r);
        if (a == null || b == null) {
            return Primitive.ERROR_VALUE;
        }
        // Whole operands add, subtract and multiply in exact long arithmetic, narrowed to Integer
        // when the result fits: 2000000000 + 2000000000 is 4000000000, a Long. Division always
        // takes the double path.
        if (isWhole(a) && isWhole(b) && !op.equals("/")) {
            long x = a.longValue();
            long y = b.longValue();
            try {
                long result = op.equals("+") ? Math.addExact(x, y) : op.equals("-") ? Math.subtractExact(x, y) : Math.multiplyExact(x, y);
                return result == (int) result ? (Object) Integer.valueOf((int) result) : Long.valueOf(result);
            } catch (ArithmeticException e) {
                // past the range of a long: computed as a double below
            }
        }
        double x = a.doubleValue();
        double y = b.doubleValue();
        // Any operator other than +, - and * is division here; && and || never reach operate, as
        // Binary handles them.
        double result = op.equals("+") ? x + y : op.equals("-") ? x - y : op.equals("*") ? x * y : x / y;
        // a zero divisor, or a result past a double's range, is the error value
        return Double.isFinite(result) ? FunctionHelper.asNumber(result) : Primitive.ERROR_VALUE;
    }

    /**
     * A constant with its source form; toString gives a string back with its quotes.
     */
    private static class Literal implements Node {
        private final Object value;
        private final String text;

        Literal(Object value, String text) {
            this.value = value;
            this.text = text;
        }

        public Object eval(CalculatorProvider calculator) {
            return value;
        }

        public void collect(List<Node> nodes) {
            nodes.add(this);
        }

        public String toString() {
            return text;
        }
    }

    /**
     * A name other than a function, such as $para, true or $$$, resolved through the calculator's
     * namespaces; an unknown name is null. A name such as p1 is first the cell of that name, and
     * only when no cell answers the variable.
     */
    public static class Variable implements Node {
        private final String name;
        /**
         * Set only for names that read as a cell; otherwise null.
         */
        private final ColumnRowRange cell;

        Variable(String name, ColumnRowRange cell) {
            this.name = name;
            this.cell = cell;
        }

        public String getName() {
            return name;
        }

        public boolean isCell() {
            return cell != null;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            Object value = cell == null ? null : cell.eval(calculator);
            return value != null ? value : calculator.resolveVariable(name);
        }

        /**
         * Collects in pre-order, each node before its children, as the other nodes here do.
         */
        public void collect(List<Node> nodes) {
            nodes.add(this);
            if (cell != null) {
                cell.collect(nodes);
            }
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Kept as a node so toString writes the parentheses back; evaluation passes straight through.
     */
    private static class Paren implements Node {
        private final Node node;

        Paren(Node node) {
            this.node = node;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            return node.eval(calculator);
        }

        public void collect(List<Node> nodes) {
            nodes.add(this);
            node.collect(nodes);
        }

        public String toString() {
            return "(" + node + ")";
        }
    }

    /**
     * Evaluates its elements in order into an FArray; toString is the List form, such as [1, 2].
     */
    private static class ArrayNode implements Node {
        private final List<Node> elements;

        ArrayNode(List<Node> elements) {
            this.elements = elements;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            FArray array = new FArray();
            for (Node element : elements) {
                array.add(element.eval(calculator));
            }
            return array;
        }

        public void collect(List<Node> nodes) {
            nodes.add(this);
            for (Node element : elements) {
                element.collect(nodes);
            }
        }

        public String toString() {
            return elements.toString();
        }
    }

    private static class Negative implements Node {
        private final Node node;

        Negative(Node node) {
            this.node = node;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            // Computed as 0 minus the operand through operate, so booleans and null convert as
            // they do there: -true is -1 and -null is 0.
            return operate("-", Integer.valueOf(0), node.eval(calculator));
        }

        public void collect(List<Node> nodes) {
            nodes.add(this);
            node.collect(nodes);
        }

        public String toString() {
            return "-" + node;
        }
    }

    private static class Binary implements Node {
        private final String op;
        private final Node left;
        private final Node right;

        Binary(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            Object l = left.eval(calculator);
            if (op.equals("&&") || op.equals("||")) {
                // The right side is only evaluated when it decides the result.
                boolean b = FunctionHelper.toBoolean(l);
                // b == isAnd picks the cases that need the right side: a true left for && and a
                // false left for ||. Otherwise b itself is the answer.
                return Boolean.valueOf(b == op.equals("&&") ? FunctionHelper.toBoolean(right.eval(calculator)) : b);
            }
            return operate(op, l, right.eval(calculator));
        }

        public void collect(List<Node> nodes) {
            nodes.add(this);
            left.collect(nodes);
            right.collect(nodes);
        }

        public String toString() {
            return left + " " + op + " " + right;
        }
    }

    /**
     * The arguments are kept as unevaluated nodes, so the function decides when and whether to
     * evaluate them.
     */
    private static class FunctionCall implements Node {
        private final String name;
        private final Node[] args;

        FunctionCall(String name, Node[] args) {
            this.name = name;
            this.args = args;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            // The function is looked up again at every evaluation, so an unknown name is an
            // evaluation error, not a parse error.
            Function function = calculator.resolveMethod(name);
            if (function == null) {
                throw new UtilEvalError("The function " + name + " is not defined.");
            }
            function.setName(name);
            function.setCalculator(calculator);
            return function.evalExpression(args);
        }

        public void collect(List<Node> nodes) {
            nodes.add(this);
            for (Node arg : args) {
                arg.collect(nodes);
            }
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(args[i]);
            }
            return sb.append(')').toString();
        }
    }
}
