/*
 * A single shared table-data provider that filters string parameter values before the SQL is
 * analyzed. For each string value it can remove configured substrings and write the shortened
 * value back. It can then reject the value by throwing if any configured forbidden-word pattern
 * matches it. Forbidden words are stored as text and recompiled into patterns whenever the word
 * set changes; special characters are removed as literal text. Values that are not strings pass
 * through untouched, and the SQL text itself is never changed.
 */
package com.fr.data.impl;

import com.fr.general.Inter;
import com.fr.stable.ParameterProvider;
import com.fr.stable.fun.impl.AbstractTableDataProvider;
import com.fr.stable.script.CalculatorProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 逃逸SQL注入,两个选项：
 * 1. 逃逸字符
 * 2. 逃逸禁词
 */
public class EscapeSqlHelper extends AbstractTableDataProvider {

    /**
     * The only instance, handed out by getInstance; because the constructor is private, every
     * setter changes the state that all callers of getInstance share.
     */
    private static final EscapeSqlHelper ESCAPE_SQL_HELPER = new EscapeSqlHelper();

    private Set<String> selectedForbidWordSet;
    /**
     * Compiled form of selectedForbidWordSet; each method that changes the word set rebuilds it
     * from scratch, which keeps the two sets in step.
     */
    private Set<Pattern> forbidWordPatternSet;
    private Set<String> selectedSpecialCharSet;
    private boolean useForbidWord;
    private boolean useEscapeSpecialChar;

    private EscapeSqlHelper() {
        this.selectedForbidWordSet = new LinkedHashSet<String>();
        this.forbidWordPatternSet = new LinkedHashSet<Pattern>();
        this.selectedSpecialCharSet = new LinkedHashSet<String>();
        this.useForbidWord = false;
        this.useEscapeSpecialChar = false;
    }

    public void setSelectedForbidWord(String[] forbidWordSet) {
        this.selectedForbidWordSet.clear();
        // LinkedHashSet keeps insertion order and collapses duplicate words into one entry.
        Collections.addAll(this.selectedForbidWordSet, forbidWordSet);
        compileForbidWord(this.selectedForbidWordSet);
    }

    private void compileForbidWord(Iterable<String> vals) {
        this.forbidWordPatternSet.clear();
        Pattern tmp;
        for (String forbidWord : vals) {
            // Each word is treated as a regular expression, not as literal text, and matching
            // ignores case; a word with invalid regex syntax makes Pattern.compile throw
            // PatternSyntaxException.
            tmp = Pattern.compile(forbidWord, Pattern.CASE_INSENSITIVE);
            this.forbidWordPatternSet.add(tmp);
        }
    }

    public void addSelectedForbidWord(String forbidWord) {
        this.selectedForbidWordSet.add(forbidWord);
        compileForbidWord(this.selectedForbidWordSet);
    }

    public void setSelectedSpecialChar(String[] specialCharSet) {
        this.selectedSpecialCharSet.clear();
        Collections.addAll(this.selectedSpecialCharSet, specialCharSet);
    }

    public void addSelectedSpecialChar(String specialChar) {
        this.selectedSpecialCharSet.add(specialChar);
    }

    public void delSelectedForbidWord(String[] forbidWords) {
        for (String forbidWord : forbidWords) {
            this.selectedForbidWordSet.remove(forbidWord);
        }
        compileForbidWord(this.selectedForbidWordSet);
    }

    public void delSelectedSpecialChar(String[] specialChars) {
        for (String specialChar : specialChars) {
            this.selectedSpecialCharSet.remove(specialChar);
        }
    }

    public void setUseForbidWord(boolean useForbidWord) {
        this.useForbidWord = useForbidWord;
    }

    public void setUseEscapeSpecialChar(boolean useEscapeSpecialChar) {
        this.useEscapeSpecialChar = useEscapeSpecialChar;
    }

    public static EscapeSqlHelper getInstance() {
        return ESCAPE_SQL_HELPER;
    }

    private boolean hasForbidWord(String originValue) {
        for (Pattern p : forbidWordPatternSet) {
            // find() matches anywhere in the value, so the word drop matches both DROP TABLE and
            // backdrop.
            if (p.matcher(originValue).find()) {
                return true;
            }
        }
        return false;
    }

    private String escapeSpecialChar(String originValue) {
        String newValue = originValue;
        for (String escape : selectedSpecialCharSet) {
            // Removal is literal and runs in set order on text that earlier entries have already
            // shortened: with entries x then ab, the value axb becomes ab and then the empty
            // string.
            newValue = newValue.replace(escape, "");
        }
        return newValue;
    }

    private void processEscape(ParameterProvider[] pps) {
        Object tmpVal;
        String tmpStrVal;
        for (ParameterProvider pp : pps) {
            tmpVal = pp.getValue();
            if (tmpVal instanceof String) {
                tmpStrVal = (String) tmpVal;
                // Stripping runs first and the shortened value is written back, so the
                // forbidden-word check below sees the value after removal.
                if (useEscapeSpecialChar) {
                    tmpStrVal = escapeSpecialChar(tmpStrVal);
                    pp.setValue(tmpStrVal);
                }
                if (useForbidWord && hasForbidWord(tmpStrVal)) {
                    // The throw ends the whole pass, and parameters earlier in the array may
                    // already have been rewritten by then.
                    throw new RuntimeException(Inter.getLocText("FS-PSqlInj-Forbid_Word_Error"));
                }
            }
        }
    }

    @Override
    public String mark4Provider() {
        return getClass().getName();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public void processParametersBeforeAnalyzeSQL(ParameterProvider[] parameterProviders,
                                                  CalculatorProvider pro) {
        processEscape(parameterProviders);
    }

    @Override
    public String processTableDataSQL(ParameterProvider[] parameterProviders, String sql,
                                      CalculatorProvider pro) {
        // All filtering is done on parameter values in processParametersBeforeAnalyzeSQL, so the
        // SQL is returned unchanged.
        return sql;
    }
}
