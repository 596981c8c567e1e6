package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * Something drawn into a cell or widget, saved as XML and sent to the browser as JSON.
 */
public interface Painter extends XMLable, Serializable {

    /**
     * Builds the JSON the browser gets; building it may throw JSONException.
     */
    public JSONObject toJSONObject(NodeVisitor nv, Repository repo, int dpi, int measureType) throws JSONException;
}
