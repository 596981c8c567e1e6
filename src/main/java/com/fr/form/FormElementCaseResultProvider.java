package com.fr.form;

/**
 * The computed result of a form's report block, kept to page again.
 */
public interface FormElementCaseResultProvider {
}
