package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the parameters of texts with ${formula} blocks (SQL, file paths) and fills them in.
 */
public class ParameterHelper {
    /**
     * Non-greedy with DOTALL: "${a} ${b}" gives two blocks, and a block may span lines. A block
     * ends at its first "}".
     */
    private static final Pattern BLOCK = Pattern.compile("\\$\\{(.*?)\\}", Pattern.DOTALL);

    /**
     * The parameters the text uses, with empty values: the names in its ${...} blocks, or, when
     * isFormula, the $names of the whole text read as one formula.
     */
    public static Parameter[] analyze4Parameters(String text, boolean isFormula) {
        // LinkedHashSet keeps first-seen order and drops names used twice.
        Set<String> names = new LinkedHashSet<String>();
        if (isFormula) {
            names.addAll(Arrays.asList(BaseScriptUtils.getDependenceByFormula(text)));
        } else {
            // Null text gives no parameters.
            for (Matcher m = BLOCK.matcher(text == null ? "" : text); m.find(); ) {
                names.addAll(Arrays.asList(BaseScriptUtils.parameterNames(m.group(1), true)));
            }
        }
        Parameter[] parameters = new Parameter[names.size()];
        int i = 0;
        for (String name : names) {
            // Every parameter found gets "" as its value.
            parameters[i++] = new Parameter(name, "");
        }
        return parameters;
    }

    /**
     * The text with each ${...} block replaced by its value, the parameters' values resolving the
     * names; the text unchanged when it cannot be rendered.
     */
    public static String analyze4Templatee(String text, ParameterProvider[] parameters) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            // A later parameter with the same name replaces an earlier one.
            map.put(parameters[i].getName(), parameters[i].getValue());
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(map));
        try {
            return TemplateUtils.render(text, calculator);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // The error is logged and the text is returned unrendered.
            return text;
        }
    }

    /**
     * The query of a table data with its parameters filled in, as analyze4Templatee.
     */
    public static String analyzeCurrentContextTableData4Templatee(String query, ParameterProvider[] parameters) {
        return analyze4Templatee(query, parameters);
    }
}
