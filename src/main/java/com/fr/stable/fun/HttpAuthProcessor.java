package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.privilege.AuthenticationBridge;

/**
 * Http认证登录处理
 *
 */
public interface HttpAuthProcessor extends Immutable {
    /**
     * Both methods report success as a boolean; process gets the authentication bridge and rn
     * exactly as the caller passes them.
     */
    String MARK_STRING = "HttpAuthProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 认证处理
     *
     * @param authc HttpAuth login object.
     * @param rn    rn
     */
    boolean process(AuthenticationBridge authc, String rn);

    /**
     *  修改HttpAuth的密码
     *
     * @param userName    user name.
     * @param oldPassword old password.
     * @param newPassword new password.
     */
    boolean changePassword(String userName, String oldPassword, String newPassword);
}
