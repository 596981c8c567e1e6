/*
 * Base class for JavaScript placeholders at API level 2. placeHolderContent builds its output from
 * the script tags that holderScripts returns, so a subclass normally overrides only holderScripts.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.JavaScriptPlaceHolder;
import com.fr.stable.fun.mark.API;

@API(level = 2)
public abstract class AbstractJavaScriptPlaceHolder extends AbstractProvider implements JavaScriptPlaceHolder {

    @Override
    public int currentAPILevel() {
        return 2;
    }

    @Override
    public String mark4Provider() {
        return getClass().getName();
    }

    @Override
    public String placeHolderContent() {
        StringBuilder sb = new StringBuilder();

        JavaScriptPlaceHolder.ScriptTag[] scripts = holderScripts();

        // A null array is treated like an empty one and yields "".
        if (scripts != null) {
            // The tags are appended in array order with no separator; for example, two tags
            // produce their toTag strings back to back.
            for (JavaScriptPlaceHolder.ScriptTag script : scripts) {
                sb.append(script.toTag());
            }
        }
        return sb.toString();
    }

    @Override
    public ScriptTag[] holderScripts() {
        // With no scripts, placeHolderContent returns an empty string.
        return new ScriptTag[0];
    }

}
