package com.fr.stable.module;

import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

/**
 * A part of the server that ModuleContext starts by class name and stops on shutdown.
 */
public interface Module {

    /**
     * Called when ModuleContext starts the module. startFinish comes only after every module of a
     * quick start has started.
     */
    void start();

    /**
     * Called once every module of a quick start has started.
     */
    void startFinish();

    /**
     * Called on shutdown to undo what start set up.
     */
    void stop();

    /**
     * Locale files (classpath paths without suffix) this module brings.
     */
    String[] getLocaleFile();

    /**
     * The module's name in the current locale, as the module itself looks it up.
     */
    String getInterNationalName();

    /**
     * The localised name, with this module's locale files loaded first.
     */
    String getRealInternationalName();

    ValueConverter valueConverter();

    /**
     * Reads the object kinds this module writes into XML, null for none.
     */
    ObjectTokenizer startXMLReadObjectTokenizer();

    /**
     * Writes the object kinds this module knows into XML, null for none.
     */
    ObjectXMLWriterFinder startObjectXMLWriterFinder();
}
