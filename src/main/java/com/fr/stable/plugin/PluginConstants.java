package com.fr.stable.plugin;

/**
 * 一些插件相关的常量
 */
public class PluginConstants {

    /**
     * Public constant kept as given; other code reads it by name.
     */
    public static final int BYTES_NUM = 1024;

    /**
     * Module tag values, e.g. "extra-core", are the strings used as moduleTag keys in change
     * events and listener registration.
     */
    public static final String EXTRA_CORE = "extra-core";
    // extra-platform模块, 用来扩展platform里的类
    public static final String EXTRA_PLATFORM = "extra-platform";
    // extra-chart 模块, 用来扩展图表类型
    public static final String EXTRA_CHART = "extra-chart";
    // extra-chart-designer 模块, 用来扩展图表的designer展示
    public static final String EXTRA_CHART_DESIGNER = "extra-chart-designer";
    // extra-report模块, 用来扩展报表类型
    public static final String EXTRA_REPORT = "extra-report";
    // extra-designer 模块, 用来扩展设计器里的功能
    public static final String EXTRA_DESIGNER = "extra-designer";
    // extra-form 模块, 用来扩展form类型
    public static final String EXTRA_FORM = "extra-form";    
    // 插件配置文件名
    public static final String PLUGIN_CONFIG_XML = "pluginconfig.xml";
    // 所有插件的plugin.xml文件
    public static final String PLUGIN_XML = "plugin.xml";

}
