package com.fr.privilege;

import com.fr.stable.privilege.AuthenticationBridge;

import java.io.Serializable;

/**
 * 该类代表认证的用户名密码等信息
 *
 */
public interface Authentication extends Serializable,AuthenticationBridge{

	/**
     * 获取用户隶属的权限
     * @return 对应的权限名称数组
     */
    public String[] getRole();

}
