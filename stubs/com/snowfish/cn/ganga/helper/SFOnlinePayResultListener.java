/*
 * Billing callbacks; when paid is set, onOderNo comes before onSuccess.
 */
package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's billing callbacks; no billing runs behind it. */
public interface SFOnlinePayResultListener {
    void onSuccess(String extension);

    void onOderNo(String orderNo);

    void onFailed(String error);
}
