/*
 * Callback base: onVisit handles a value, and onLose defaults to doing nothing.
 */
package com.fr.json;

public abstract class Visitor<T> {

    public abstract void onVisit(T t);

    public void onLose() {

    }

}
