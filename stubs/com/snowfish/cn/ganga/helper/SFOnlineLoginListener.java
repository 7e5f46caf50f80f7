/*
 * Login callbacks; SFOnlineHelper keeps the one set through setLoginListener.
 */
package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's login callbacks; no SDK runs behind it. */
public interface SFOnlineLoginListener {
    void onLoginFailed(String error, Object extension);

    void onLoginSuccess(SFOnlineUser user, Object extension);

    void onLogout(Object extension);
}
