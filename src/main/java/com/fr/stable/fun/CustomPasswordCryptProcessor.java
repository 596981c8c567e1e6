/*
 * Plugin contract for a reversible password transform, encodePassword and decodePassword, whose
 * implementations are also XMLable.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.xml.XMLable;

/**
 * 自定义密码加密
 *
 */
public interface CustomPasswordCryptProcessor extends XMLable, Immutable {
    String XML_TAG = "CustomPasswordCryptProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 加密密码pwd
     *
     * @param pwd
     * @return
     */
    String encodePassword(String pwd);

    /**
     * 解析密码pwd
     *
     * @param pwd
     * @return
     */
    String decodePassword(String pwd);
}
