package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * The background of a cell, widget or page (a color, gradient, texture or image).
 */
public interface Background extends XMLable {

	/**
	 * The background as the mobile clients read it.
	 */
	JSONObject toJSONObject() throws JSONException;

	/**
	 * Paints the background into the shape.
	 */
	void paint(Graphics g, Shape shape);

	/**
	 * Paints the background into the shape for a web page of the repository.
	 */
	void paint(Graphics g, Repository repo, Shape shape);
}
