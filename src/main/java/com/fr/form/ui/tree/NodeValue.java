/*
 * Model/view pair for a tree node that writes itself as a JSON object with its id, text, value,
 * check flag and expand flag, plus fixed state fields.
 */
package com.fr.form.ui.tree;

import com.fr.json.JSONString;

public class NodeValue implements JSONString {

    public final static String ID_SEPERATOR = "-";

    private String view;
    private String model;
    private String id;
    /**
     * Both flags start false and are written to the JSON as bare booleans.
     */
    private boolean showCheck = false;
    private boolean isExpand = false;


    public NodeValue(String model, String view){
        this.model = model;
        this.view = view;
    }

    public String toJSONString() {
        StringBuilder builder = new StringBuilder();
        // id, view and model pass through escape; an id that was never set comes out as the text
        // null, because String.valueOf writes null that way.
        builder.append("{\"id\":\"" + escape(id))
                .append("\",\"text\":\"" + escape(view))
                .append("\",\"value\":\"" + escape(model))
                .append("\",\"showcheck\":" + showCheck)
                .append(",\"isexpand\":" + isExpand)
                .append(",\"checkstate\":0")
                .append(",\"complete\":true")
                .append(",\"hasChildren\":false")
                .append("}");
        return builder.toString();
    }

    // 转义JSON字符串中的反斜杠和双引号
    private static String escape(String text) {
        // Backslashes are doubled first, so the backslashes later added before quotes are not
        // doubled; e.g. a quote becomes backslash-quote, and a backslash becomes two backslashes.
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setId(String id) {
        this.id = id;
    }
}
