/*
 * Marker for function definition providers, adding only a mark string to Level's currentAPILevel.
 */
package com.fr.stable.fun;

/**
 * 函数定义
 */
public interface FunctionDefineProvider extends Level {

    String MARK_STRING = "FunctionDefineProvider";
}
