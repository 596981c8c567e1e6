package com.fr.form.ui;

import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * A widget whose values come from a dictionary.
 */
public interface DictionaryContainer {

    /**
     * The dictionary entry for a value the client holds (cmd=viewvalue with __value__).
     */
    Object getViewValue(Object value, Calculator calculator, SessionIDInfor sessionIDInfor, HttpServletRequest req);

    /**
     * The dictionary entry for a text the client shows (cmd=viewvalue with __text__).
     */
    Object getModuleValue(Object value, Calculator calculator, SessionIDInfor sessionIDInfor, HttpServletRequest req);
}
