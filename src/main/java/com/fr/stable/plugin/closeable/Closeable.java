/*
 * Lets an object report being closed, so filters can skip it.
 */
package com.fr.stable.plugin.closeable;

public interface Closeable {

    //标记用的属性名
    public static final String MASK = "isClosed";

    //返回当前的类是否已经被关闭
    boolean isClosed();
}
