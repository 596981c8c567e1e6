package com.fr.form;

/**
 * A form template: widgets in a layout, with report blocks among them.
 */
public interface FormProvider {
}
