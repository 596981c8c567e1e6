package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 加密解密 Key 处理.
 */
public interface EncryptProcessor extends Immutable {
    /**
     * Both methods take the key on each call; the interface keeps no key of its own.
     */
    String MARK_STRING = "EncryptProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 对字符串s进行加密，返回加密后的结果
     *
     * @param s
     * @param key
     * @return
     */
    String getEncString(String s, String key);

    /**
     * 对字符串s进行解密，返回解密后的结果
     *
     * @param s
     * @param key
     * @return
     */
    String getDecString(String s, String key);
}
