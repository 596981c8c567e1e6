/*
 * Plugin contract for adding script to the write page's head: an implementation supplies raw
 * placeholder content and an array of ScriptTag descriptions. ScriptTag is a fluent builder
 * obtained through build(), with optional type, src and inline text, and it renders itself as one
 * script element string.
 */
package com.fr.stable.fun;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.mark.Mutable;

/**
 * 往/ReportServer/write [reportlet] 的html中添加脚本, 以节点的方式
 * 会添加到head中
 */
public interface JavaScriptPlaceHolder extends Mutable {

    String MARK_STRING = "JavaScriptPlaceHolder";

    int CURRENT_LEVEL = 2;

    /**
     * placeHolder的代码
     *
     * @return (内容作为/ReportServer/write/)
     */
    String placeHolderContent();

    /**
     * script标签
     */
    ScriptTag[] holderScripts();

    public static class ScriptTag {

        private String type;

        private String src;

        private String text;

        public static ScriptTag build() {
            return new ScriptTag();
        }

        /**
         * Private so that instances come only from build(); every field starts null until a setter
         * runs.
         */
        private ScriptTag() {

        }

        /**
         * Each setter returns this, so calls chain, for example
         * build().type("text/javascript").src("a.js").
         */
        public ScriptTag type(String type) {
            this.type = type;
            return this;
        }

        public ScriptTag src(String src) {
            this.src = src;
            return this;
        }

        public ScriptTag text(String text) {
            this.text = text;
            return this;
        }

        /**
         * type and src become attributes and text becomes the body only when non-empty: type
         * "module" with src "a.js" gives <script type="module" src="a.js"></script>, and a bare
         * builder gives <script></script>.
         */
        public String toTag() {
            StringBuilder sb = new StringBuilder();
            sb.append("<script");
            if (StringUtils.isNotEmpty(type)) {
                sb.append(" ").append("type=").append("\"").append(type).append("\"");
            }

            if (StringUtils.isNotEmpty(src)) {
                sb.append(" ").append("src=").append("\"").append(src).append("\"");
            }
            sb.append(">");

            if (StringUtils.isNotEmpty(text)) {
                sb.append(text);
            }
            sb.append("</script>");
            return sb.toString();
        }
    }

}
