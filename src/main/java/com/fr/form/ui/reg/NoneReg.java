/*
 * Rule with empty regex text and a non-editable error message; all instances are equal.
 */
package com.fr.form.ui.reg;

/**
 * 无正则验证
 */
public class NoneReg extends AbstractReg{


    @Override
    public String toRegText() {
        return "";
    }

    @Override
    public boolean errorMessageEditable() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NoneReg;
    }
}
