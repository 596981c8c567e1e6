package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import java.util.Locale;

/**
 * 口子可能有统计上的需求，希望根据IP地址的不同而去改变Locale.
 *
 */
public interface WebLocaleProvider extends Mutable {

    public static final String XML_TAG = "WebLocaleProvider";
    public static final int CURRENT_LEVEL = 1;

    /**
     * 一般来说我们希望根据一些需求来实现国际化或者其他的需求. 可以在WebLocale.setLocale(Locale locale)方法处设断点, 根据抛出的异常堆栈来判断应该在什么地方实现这个插件的逻辑
     * @param ip  IP
     * @return IP对应语言包
     */
    public Locale dispatchLocale(String ip);

}
