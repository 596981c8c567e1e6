package com.fr.stable.fun.mark;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The API level an extension class was written against; inherited, so a plugin class carries
 * the level of the abstract base it extends.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface API {
    // Read at runtime. It is inherited only from superclasses, never from interfaces.
    int level();
}
