package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

public interface SessionManageProcessor extends Immutable {
    /**
     * Reports session creation and destruction by key, the session ID, and gives the cluster node
     * state.
     */
    public static final String XML_TAG = "SessionManageProcessor";

    /**
     * 当前级别
     */
    public static final int CURRENT_LEVEL = 1;

    /*
     * 当前session 注册
     */
    void registSessionCreate(String key);


    /**
     * 注销session
     *
     * @param key 当前session Id
     */
    void registSesssionDestroy(String key);

    /**
     * 集群中各节点的状态
     *
     * @return 集群状态
     */
    String getServerState();
}
