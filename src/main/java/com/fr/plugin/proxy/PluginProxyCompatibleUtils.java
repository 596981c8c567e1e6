package com.fr.plugin.proxy;

import java.util.HashSet;
import java.util.Set;

public abstract class PluginProxyCompatibleUtils {

    /**
     * 将 对插件中的类反射产生的代理对象集合 转换成 原对象集合
     * @param set 集合
     * @param <T> 类型
     * @return 如果是null 或者 size 为0 则原返回，否则会将所有元素都转换成原对象，被复制到一个新集合中
     */
    public static <T> Set<T> toOriObjectHashSet(Set<T> set) {
        if (set == null || set.size() == 0) {
            return set;
        }
        Set<T> result = new HashSet<T>();
        for (T t : set) {
            if (!(t instanceof PluginProxy)) {
                result.add(t);
            } else {
                // Unwraps one level only. Proxies that unwrap to equal objects collapse into one
                // entry.
                result.add((T) ((PluginProxy) t).getOriObject());
            }
        }
        return result;
    }
}
