/*
 * Annotation kept at run time and placed on types, carrying two string attributes, callSignKey and
 * callSignKeyPath, both empty unless set.
 */
package com.fr.stable.fun;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Authorize {
    String callSignKey() default "";

    String callSignKeyPath() default "";
}
