/*
 * Exit callbacks that SFOnlineHelper.exit answers.
 */
package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's exit callbacks; no SDK runs behind it. */
public interface SFOnlineExitListener {
    void onNoExiterProvide();

    void onSDKExit(boolean didExit);
}
