package com.fr.stable.fun;

/**
 * 自定义国际化资源配置文件
 * <p>
 * 需要结合 LocaleProvider 使用
 */
public interface LocaleFinder extends Level {

    String MARK_STRING = "LocaleFinder";


    /**
     * Extends Level directly, so implementers supply currentAPILevel themselves, usually returning
     * this constant.
     */
    int CURRENT_LEVEL = 1;

    /**
     * 返回自定义国际化资源配置文件
     * <p>
     * NotNull
     * 需要结合 LocaleProvider 加载该配置
     * 返回结果可以是 properties 文件
     * 也可以是带表头的 xml 文件
     * 例如
     * <Language>
     * <Text key="Fine-Core_Category-Repor" value="B端报表" />
     * ...
     * </Language>
     *
     * @return 默认为空字符串，即不加载自定义国际化文件
     */
    String find();
}
