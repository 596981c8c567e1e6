/*
 * Holds three strings describing a custom function, its name, a description and the name of the
 * class that runs it, each read and changed through its own getter and setter.
 */
package com.fr.stable.script;

/**
 * A custom function declared by name: the class that runs it and a description.
 */
public class FunctionDef {
    private String name;
    private String description;
    private String className;

    /**
     * The empty constructor leaves all three fields null until the setters fill them.
     */
    public FunctionDef() {
    }

    public FunctionDef(String name, String description, String className) {
        this.name = name;
        this.description = description;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
