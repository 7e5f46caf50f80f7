/*
 * Init callback that SFOnlineHelper.onCreate answers with initResult.
 */
package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's init callback; no SDK runs behind it. */
public interface SFOnlineInitListener {
    void onResponse(String resultCode, String error);
}
