package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpSession;

/**
 * 提供内建参数数组
 */
public interface BuiltInParametersProvider extends Mutable {
    /**
     * Extends Mutable, unlike most siblings here; adding and removing parameters both work on a
     * single HTTP session.
     */
    String XML_TAG = "BuiltInParametersProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 设置参数
     *
     * @param session 会话
     * @param parajs
     */
    void addBuiltInParameters(HttpSession session, String parajs);

    /**
     * 删除参数
     *
     * @param session 会话
     */
    void removeBuiltInParameters(HttpSession session);

    /**
     * 返回所有的参数名字
     *
     * @return
     */
    String getParametersName();
}
