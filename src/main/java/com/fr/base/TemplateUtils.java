package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

/**
 * Renders templates: each ${expression} is replaced by the text of its value. With a calculator
 * the expression is a formula evaluated by it; with a map a key of the map gives its value and
 * any other expression is a formula evaluated over the map's names. Templates read by path are
 * class path resources.
 */
public class TemplateUtils {

    private static final String START = "${";

    private TemplateUtils() {
    }

    /**
     * Renders with a new calculator; an expression that fails to evaluate throws.
     */
    public static String render(String tpl) throws Exception {
        return render(tpl, Calculator.createCalculator());
    }

    /**
     * Renders with the calculator; an expression that fails to evaluate throws. Null stays null.
     */
    public static String render(String tpl, Calculator calculator) throws Exception {
        return render(tpl, calculator, Collections.EMPTY_MAP, false);
    }

    /**
     * Renders with the calculator, leaving an expression that fails to evaluate as written.
     */
    public static String renderTpl(Calculator calculator, String tpl) {
        try {
            return render(tpl, calculator, Collections.EMPTY_MAP, true);
        } catch (Exception e) {
            // Any failure returns the template unchanged.
            return tpl;
        }
    }

    /**
     * Renders with the names and values of the map.
     */
    public static String renderParameter4Tpl(String tpl, Map context) throws Exception {
        return render(tpl, context);
    }

    /**
     * Renders the class path template at path with the map.
     */
    public static String renderTemplate(String path, Map context) throws IOException {
        return render(readTemplate(path, "UTF-8"), context);
    }

    /**
     * The class path template at path as text, "" when there is none.
     */
    public static String readTemplate2String(String path, String encoding) {
        try {
            return readTemplate(path, encoding);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // A missing or unreadable template is logged and gives "".
            return "";
        }
    }

    public static void dealWithTemplate(String path, PrintWriter writer, Map context) throws IOException {
        writer.write(renderTemplate(path, context));
    }

    public static void dealWithTemplate(InputStream input, String encoding, PrintWriter writer, Map context) throws IOException {
        writer.write(render(IOUtils.inputStream2String(input, encoding), context));
    }

    public static void dealWithTemplate(Reader reader, PrintWriter writer) throws IOException {
        StringWriter text = new StringWriter();
        IOUtils.copyCharTo(reader, text);
        writer.write(render(text.toString(), Collections.EMPTY_MAP));
    }

    private static String readTemplate(String path, String encoding) throws IOException {
        InputStream in = IOUtils.readResource(path);
        if (in == null) {
            // A missing resource becomes FileNotFoundException, so callers handle a single
            // IOException.
            throw new FileNotFoundException(path);
        }
        return IOUtils.inputStream2String(in, encoding);
    }

    private static String render(String tpl, Map context) {
        // Text without "${" is returned as it is, without creating a calculator.
        if (tpl == null || tpl.indexOf(START) == -1) {
            return tpl;
        }
        Calculator calculator = Calculator.createCalculator();
        // Map names reach formulas only when the map has entries; an empty map pushes nothing.
        if (context != null && !context.isEmpty()) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(context));
        }
        try {
            return render(tpl, calculator, context, true);
        } catch (Exception e) {
            // keepFailed is true, so single failing expressions never reach here; only other
            // failures do.
            return tpl;
        }
    }

    private static String render(String tpl, Calculator calculator, Map context, boolean keepFailed) throws Exception {
        if (tpl == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(tpl.length());
        int from = 0;
        int start;
        while ((start = tpl.indexOf(START, from)) != -1) {
            int end = closingBrace(tpl, start + START.length());
            // An unclosed "${" ends the scan, and it and the rest of the text are copied
            // unchanged.
            if (end == -1) {
                break;
            }
            sb.append(tpl, from, start);
            String expression = tpl.substring(start + START.length(), end);
            try {
                // An expression that is exactly a map key takes the map's value, even null,
                // without being evaluated. Any other expression goes to the calculator.
                Object value = context != null && context.containsKey(expression) ? context.get(expression) : calculator.eval(expression);
                // Null and Primitive.NULL render as "", so "a${x}b" with x null gives "ab".
                sb.append(value == null || value == Primitive.NULL ? "" : Utils.objectToString(value));
            } catch (Exception e) {
                if (!keepFailed) {
                    throw e;
                }
                // The failed block is copied with its braces; end + 1 includes the closing "}".
                sb.append(tpl, start, end + 1);
            }
            // Scanning resumes after the block, so a value that contains "${" is not rendered
            // again.
            from = end + 1;
        }
        return sb.append(tpl.substring(from)).toString();
    }

    /**
     * Index of the brace closing an expression that starts at from, skipping nested braces and
     * quoted strings; -1 when it is not closed.
     */
    private static int closingBrace(String tpl, int from) {
        // Starts at depth 1 for the "{" of "${".
        int depth = 1;
        char quote = 0;
        for (int i = from; i < tpl.length(); i++) {
            char c = tpl.charAt(i);
            // Braces inside quotes do not count. A quote ends only at the same quote character,
            // and escapes are not recognised.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '{') {
                // "${a{b}c}" closes at its last brace, and "${'}'}" closes after the quoted brace.
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }
}
