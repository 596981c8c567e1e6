/*
 * Describes a formula function that carries a name, belongs to one category, is bound to a
 * calculator, and computes a result from its child nodes.
 */
package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.io.Serializable;

/**
 * This function is used to abstract functions in the platform.
 *
 */
public interface Function extends Serializable {

    /**
     * The categories are compared by reference, since Type has no fields or equals of its own.
     */
    static public final Type MATH = new Type();

    static public final Type TEXT = new Type();

    static public final Type DATETIME = new Type();

    static public final Type LOGIC = new Type();

    static public final Type ARRAY = new Type();

    static public final Type REPORT = new Type();

    static public final Type HA = new Type();

    static public final Type OTHER = new Type();

    static public final Type DELETE = new Type();

    static public final class Type {
        /**
         * The private constructor means the constants declared here are the only Type instances.
         */
        private Type() {
        }
    }

    public void setName(String name);

    /**
     * 获取计算器, 用Function进行计算 .
     */
    public CalculatorProvider getCalculatorProvider();

    public void setCalculator(CalculatorProvider calculator);

    public String getCN();

    /**
     * 每个函数都有一个英文的name
     */
    public String getEN();

    /**
     * 返回该函数的类型信息。
     */
    public Function.Type getType();


    /**
     * Evaluation errors are reported as UtilEvalError.
     */
    public Object evalExpression(Node[] children) throws UtilEvalError;
}
