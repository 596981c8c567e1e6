package com.fr.stable.fun;

import com.fr.stable.FRException;
import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ErrorHandler extends Immutable {
    /**
     * There are three error overloads, for a Throwable, a message and an FRException. Passing a
     * bare null for the last argument is ambiguous at compile time between the String and
     * exception overloads, so it needs a cast.
     */
    String MARK_STRING = "ErrorHandler";

    int CURRENT_LEVEL = 1;

    /**
     * 错误处理
     *
     * @param req    请求
     * @param res    返回
     * @param t      错误
     */
    void error(HttpServletRequest req, HttpServletResponse res, Throwable t);

    /**
     * 错误处理
     *
     * @param req       请求
     * @param res       返回
     * @param errorInfo 错误信息
     */
    void error(HttpServletRequest req, HttpServletResponse res, String errorInfo);

    /**
     * 错误处理
     *
     * @param req       请求
     * @param res       返回
     * @param e error
     */
    void error(HttpServletRequest req, HttpServletResponse res, FRException e);
}
