/*
 * Starts an SFOnline payment for the game once SDKHelper reports a logged-in user. The SDK's
 * asynchronous results come back through an anonymous listener and are forwarded as "PAY",
 * "PAY_ODER_NO" or "PAY_FAILED" messages through NativeCaller.SendMsg. A single lazily created
 * instance is shared.
 */
package com.fendenia.yj;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.unity3d.player.UnityPlayer;

import zenvedex.NativeCaller;

public class PayManager {

    static PayManager _instance = null;

    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public PayManager(){

    }


    public static PayManager getInstance(){
        if(_instance == null){
            _instance = new PayManager();
        }
        return _instance;
    }


    /**
     * True only when every character passes Character.isDigit. An empty string returns true
     * because the loop never runs.
     */
    public boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public void pay(int money,int shopId,String orderNo,String extra){
        // The SDK gets the amount times 100, so 6 becomes 600. Amounts above 21474836 overflow
        // int.
        money = money * 100;
        if (!SDKHelper.instance().isLogin()) {
            // Without a login, only a toast is shown and no payment or message is sent.
            Toast.makeText(getActivity(), "用户未登录", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("ganga", "Demo pay\uff01\uff01\ufffd?");
            // The callback address comes from the metadata key "payCallBack" through NativeCaller.
            String payCallBack = NativeCaller.GetMetaDataString("payCallBack");
            // extra holds the productName argument passed in by YJMainActivity.pay.
            SFOnlineHelper.pay(
                    getActivity(),
                    money,
                    extra,
                    1,
                    orderNo,
                    payCallBack,
                    new SFOnlinePayResultListener() {
                        @Override
                        public void onSuccess(String extension) {
                            NativeCaller.SendMsg("PAY",extension);
                        }

                        @Override
                        public void onOderNo(String orderNo){
                            NativeCaller.SendMsg("PAY_ODER_NO", orderNo);
                        }

                        @Override
                        public void onFailed(String error) {
                            NativeCaller.SendMsg("PAY_FAILED",error);
                        }
                    });
        }

    }
}
