package com.fr.plugin.dependence;

/**
 * Implemented by the service classes named in dependencies. They are created reflectively through
 * a no-arg constructor.
 */
public interface PluginServiceCreator {

    /**
     * 服务当前所在环境启动
     */
    void startService();

    /**
     * 服务插件销毁
     */
    void destroyService();

    /**
     * 无需返回的服务在访问接口，例如重启，清除日志
     *
     * @param action 相应的服务请求比如recall
     * @return 返回是否成功的字符串提示
     * @throws Exception 空指针，解析json量异常等
     */
    String serviceAction(String action) throws Exception;

    /**
     * 服务当前所在环境是否支持
     *
     * @return 是否支持
     */
    boolean serviceStarted();

    /**
     * 清除日志
     */
    void cleanServiceLog();
}
