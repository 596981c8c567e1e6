/*
 * Validation rule that returns a lookup key rather than a pattern, and a plugin can override that
 * key.
 */
package com.fr.form.ui.reg;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.CustomRegProvider;

public class IDCardReg extends AbstractReg {

    @Override
    public String toRegText() {
        //返回正则的key，插件可提供自定义的key
        CustomRegProvider provider = (CustomRegProvider) ExtraClassManager.getInstance().getSingle("CustomRegProvider");
        // The plugin's key is used only when it is non-empty; otherwise the fixed default key is
        // returned.
        if (provider!=null&&StringUtils.isNotEmpty(provider.regKey())){
            return provider.regKey();
        }
        return "idcardRegex";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IDCardReg;
    }
}
