package com.fr.stable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 接口，供外部项目实现其他处理方法
 *
 */
public interface HandlerMethod {

    /**
     * pc端的处理操作
     * @param req 请求
     * @param res 响应
     * @param path 路径
     * @param ex 异常
     */
    void handlerMethodOnPC(HttpServletRequest req, HttpServletResponse res, String path, Throwable ex);


    /**
     * 移动端的处理操作
     * @param req 请求
     * @param res 响应
     * @param path 路径
     * @param ex 异常
     */
    void handlerMethodOnMobile(HttpServletRequest req, HttpServletResponse res, String path, Throwable ex);


    /**
     * 移动端的处理操作
     * @param req 请求
     * @param res 响应
     * @param ex 异常
     */
    void handlerMethodOnMobile(HttpServletRequest req, HttpServletResponse res, FRException ex);
}
