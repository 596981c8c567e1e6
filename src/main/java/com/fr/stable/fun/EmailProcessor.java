package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.util.Map;

/**
 * 获取邮箱设置信息
 */
public interface EmailProcessor extends Immutable {
    /**
     * The port is passed as a String; loadMailProperties returns server settings keyed by property
     * name.
     */
    String XML_TAG = "EmailProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 根据域名格式获取邮箱服务器信息
     * @param protocol
     * @param username
     * @param domain
     * @param port
     * @param emailType
     * @return
     */
    Map<String, Object> loadMailProperties(String protocol, String username, String domain, String port, String emailType);
    /**
     * 对邮件内容进行二次编码
     * @param content
     * @return
     */
    String encodeEmailText(String content);
}
