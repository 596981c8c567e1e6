/*
 * Pairs a delegate DecimalFormat with the pattern text, so the object can go wherever a
 * DecimalFormat is expected while double and long formatting is handed to the delegate.
 * applyPattern keeps the delegate and the pattern in step and recomputes whether the pattern is
 * plain. formatRoundingModeUp then rounds half-up with BigDecimal to the pattern's fraction digits
 * before delegating. Equality compares patterns only.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * The core decimal format object.
 */
public class CoreDecimalFormat extends DecimalFormat {

    private DecimalFormat format;
    private String pattern;
    private transient String[] formatArr;
    private transient boolean useSelfFormat = false;

    public CoreDecimalFormat() {
        super();

        format = new DecimalFormat();
    }
    
    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        super();

        this.format = format;
        this.pattern = pattern;

        initFormatArr();
    }

    private void initFormatArr() {
        if (!StringUtils.isEmpty(pattern)) {
            // A pattern counts as plain only if it has no percent sign, exponent E or currency
            // sign; splitting on the dot gives the integer and fraction parts, e.g. "#,##0.00"
            // yields ["#,##0", "00"].
            useSelfFormat = format instanceof DecimalFormat && (pattern.indexOf("%") == -1 && pattern.indexOf("E") == -1 && pattern.indexOf("\u00a4") == -1);
	        if (useSelfFormat) {
	             formatArr = pattern.split("\\.");
	        }    
        }
    }

    public String toPattern() {
        return pattern;
    }

    public void applyPattern(String pattern) {
        // The no-argument constructor already creates a delegate, so this branch covers a null
        // delegate handed to the two-argument constructor.
        if (null == format) {
            format = new DecimalFormat(pattern);
        }
        this.format.applyPattern(pattern);
        this.pattern = pattern;
        initFormatArr();
    }

    public String formatRoundingModeUp(Object number) {
        return formatNumberInJDK1_4(number);
    }

    // 普通模式下先按小数位数用BigDecimal四舍五入，再交给format格式化
    private String formatNumberInJDK1_4(Object number) {
    	// With no pattern the value is only converted to a string, not formatted.
    	if (StringUtils.isEmpty(pattern)) {
    		return GeneralUtils.objectToString(number);
    	}
        if (useSelfFormat) {
            BigDecimal num = null;
            // Example: pattern "0.00" gives a fraction part of length 2, so a value whose string
            // is "2.345" becomes 2.35 before formatting; a pattern with no dot rounds to scale 0,
            // so "2.5" becomes 3.
            if(formatArr.length > 1) {
            	int count = formatArr[1].length();
            	num = new BigDecimal(GeneralUtils.objectToString(number)).setScale(count, BigDecimal.ROUND_HALF_UP);
            } else if(formatArr.length == 1) {
                num = new BigDecimal(GeneralUtils.objectToString(number)).setScale(0, BigDecimal.ROUND_HALF_UP);
            }
            return format.format(num);
        }

        // Percent, scientific and currency patterns skip the BigDecimal step and rely on the
        // delegate's own rounding.
        return format.format(number);
 }

    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
        return format.format(number, result, fieldPosition);
    }

    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
        return format.format(number, result, fieldPosition);
    }

    public boolean equals(Object obj) {
        return obj instanceof CoreDecimalFormat && ComparatorUtils.equals(((CoreDecimalFormat) obj).pattern, this.pattern);
    }

    public int hashCode() {
        return format.hashCode() ;
    }
}
