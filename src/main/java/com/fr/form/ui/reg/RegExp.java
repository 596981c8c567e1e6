/*
 * Contract for validation rules: regex text, error-message editability, XML persistence.
 */
package com.fr.form.ui.reg;

import com.fr.stable.xml.XMLable;

/**
 * 正则验证的几个地方
 */
public interface RegExp extends XMLable {
    String XML_TAG = "Reg";

    String toRegText();

    boolean errorMessageEditable();

}
