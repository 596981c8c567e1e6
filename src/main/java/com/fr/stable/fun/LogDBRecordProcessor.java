package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.sql.Connection;

/**
 * 存日志
 *
 */
public interface LogDBRecordProcessor extends Immutable {
    /**
     * Supplies connection settings for a log database plus an original and a new charset.
     * isEnabled reports whether it is switched on, and showdown receives the connection to shut
     * down.
     */
    String XML_TAG = "LogDBRecordProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 驱动
     *
     * @return
     */
    String driver();

    /**
     * 连接地址
     *
     * @return
     */
    String url();

    /**
     * 用户名
     *
     * @return
     */
    String username();

    /**
     * 密码
     *
     * @return
     */
    String password();

    /**
     * 字符集 原编码
     * @return
     */
    public String originalCharset();

    /**
     * 字符集 新编码
     * @return
     */
    public String newCharset();

    /**
     * 是否启用
     *
     * @return
     */
    boolean isEnabled();

    /**
     * 安全退出
     *
     * @param connection
     */
    void showdown(Connection connection);
}
