/*
 * Empty ClassLoader subclass; it inherits all loading behavior unchanged.
 */
package com.fr.stable.plugin;

public class PluginClassLoader extends ClassLoader {

}
