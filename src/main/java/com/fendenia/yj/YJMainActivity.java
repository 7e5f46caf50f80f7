/*
 * A Unity host activity that exposes the calls the game makes into the SDK and forwards each
 * Android lifecycle event to SFOnlineHelper. initSDK reports the SDK's init result back as an
 * "INIT" message. Login, logout and pay switch to the UI thread before using LoginManager or
 * PayManager. Role and user data calls run on the caller's thread. The back button goes to the
 * SDK's exit flow, with a dialog of the activity's own as a fallback.
 */
package com.fendenia.yj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.dianyou.nsmjc.UnityPlayerNativeActivity;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.unity3d.player.UnityPlayer;

import zenvedex.NativeCaller;

public class YJMainActivity extends UnityPlayerNativeActivity {

	/**
	 * Default until initSDK replaces it with the game object it is given.
	 */
	public static String UnityCallBackObject = "_Test";
	public static String UnityFunName = "OnJavaCall";

	public void initSDK(String gameObject){
		UnityCallBackObject = gameObject;
		// The result code is compared without regard to case: "success" sends "0", "fail" sends
		// "1", and any other code sends nothing.
		SFOnlineHelper.onCreate(this,  new SFOnlineInitListener() {
			@Override
			public void onResponse(String resultCode, String error) {
				if(resultCode.equalsIgnoreCase("success")){
					NativeCaller.SendMsg("INIT","0");
				}else if(resultCode.equalsIgnoreCase("fail")){
					NativeCaller.SendMsg("INIT","1");
				}
			}
		});
	}

	public void login(String param){
		// The toast is built on the UI thread. If this is the first use of LoginManager, it is
		// also where the login listener gets registered.
		YJMainActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				LoginManager.getInstance().doLogin();
				Toast.makeText(UnityPlayer.currentActivity,"登录...",Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void loginOut(){
		YJMainActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				LoginManager.getInstance().logout();
			}
		});
	}

	/**
	 * The Runnable captures these arguments, and productName arrives at PayManager as its extra.
	 */
	public void pay(int money,int shopId,String orderNo,String productName){
		YJMainActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				PayManager.getInstance().pay(money,shopId,orderNo,productName);
				Toast.makeText(UnityPlayer.currentActivity,"Pay...",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Not posted to the UI thread, unlike login and pay.
	 */
	public void setRoleData(String msg,int paramType){
		LoginManager.getInstance().setRoleData(msg, paramType);
	}

	public void setUsreInfo(String info,int type){
		LoginManager.getInstance().setUsreInfo(info,type);
	}

	@Override
	public void onBackPressed() {
		// If the SDK has no exit screen, the activity shows its own confirmation, which only
		// closes the game through the positive button. Otherwise the activity finishes only when
		// the SDK reports didExit.
		SFOnlineHelper.exit(this, new SFOnlineExitListener() {

			@Override
			public void onNoExiterProvide() {
				AlertDialog.Builder builder = new AlertDialog.Builder(YJMainActivity.this);
				builder.setTitle("你确定退出游戏？");
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.show();
			}

			@Override
			public void onSDKExit(boolean didExit) {
				if (didExit) {
					finish();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each lifecycle override calls super first and then tells the SDK.
		SFOnlineHelper.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		SFOnlineHelper.onPause(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SFOnlineHelper.onRestart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		SFOnlineHelper.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SFOnlineHelper.onStop(this);
	}

}
