package com.fr.base.background;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * A background that paints the same for a web page as anywhere else; its JSON names its kind.
 */
public abstract class AbstractBackground implements Background {

    /**
     * The repository is not used, so a web page gets exactly what paint(Graphics, Shape) draws.
     */
    public void paint(Graphics g, Repository repo, Shape shape) {
        paint(g, shape);
    }

    public JSONObject toJSONObject() throws JSONException {
        // Subclasses add their keys to this object, so "background" always holds the simple class
        // name.
        return JSONObject.create().put("background", getClass().getSimpleName());
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
