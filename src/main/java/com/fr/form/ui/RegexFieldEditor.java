package com.fr.form.ui;

/**
 * An editor whose typed text can be checked against a rule.
 */
public abstract class RegexFieldEditor extends FieldEditor {
}
