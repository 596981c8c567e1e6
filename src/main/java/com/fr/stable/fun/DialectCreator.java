/*
 * Plugin contract that picks a dialect class from either a UrlDriver or a live JDBC Connection;
 * both overloads return a Class, not an instance.
 */
package com.fr.stable.fun;

import com.fr.stable.UrlDriver;
import com.fr.stable.fun.mark.Mutable;

import java.sql.Connection;

public interface DialectCreator extends Mutable {
    String XML_TAG = "DialectCreator";

    int CURRENT_LEVEL = 1;

    /**
     * 生成新的方言
     * @param
     * @return
     */
    Class<?> generate(UrlDriver urlDriver);

    Class<?> generate(Connection conn);
}
