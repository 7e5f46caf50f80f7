/*
 * Static bridge between a Unity game and Android. Unity-side code calls these methods to read
 * manifest metadata, device and version data, show dialogs, toasts and a web page, and start
 * updates. Results flow back through SendMsgFormObj, which reflectively invokes
 * UnityPlayer.UnitySendMessage on the object named by callObjectName. Every UI call finds its host
 * through getCurrentActiviy, which caches the activity and re-reads UnityPlayer.currentActivity
 * once the cached one is finishing or destroyed. Dialog and toast code is posted with
 * runOnUiThread, so callers may be on any thread.
 */
package zenvedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NativeCaller
{
	/**
	 * Application info with metadata, loaded lazily by the first GetChannel or GetMetaData call
	 * and shared by all of them afterwards; if the lookup throws it stays null and the next call
	 * retries.
	 */
	static ApplicationInfo appInfo;
	/**
	 * Cached host activity; only getCurrentActiviy assigns it.
	 */
	private static Activity currentActivity = null;
	/**
	 * When set through SetBackHandle, OnBack delegates to it instead of showing the exit dialog.
	 */
	private static IBack backHandle = null;

	// name of the Unity GameObject that receives the messages
	public static final String callObjectName = "__callTagert";

	/**
	 * Forwards a call into the page of the open WebActivity; when none is open it shows a toast
	 * and drops the call.
	 */
	public static void CallJs(String methodName, String params)
	{
		if (WebActivity.currentActivity == null) {
			ShowTip("web未创建..");
			return;
		}

		WebActivity.currentActivity.callJs(methodName, params);
	}
	
	/**
	 * Reads the integer manifest metadata entry channelID, using the same lazy load as
	 * GetMetaDataInt.
	 */
	public static int GetChannel()
	{
		if (appInfo == null) {
			try {
				appInfo = getCurrentActiviy().getPackageManager().getApplicationInfo(getCurrentActiviy().getPackageName(), PackageManager.GET_META_DATA);
			} catch (Exception e) {
			}
		}
		return appInfo.metaData.getInt("channelID");
	}

	/**
	 * Returns the integer stored under name in the application's manifest metadata; Bundle.getInt
	 * reports 0 when the key is absent or not an int.
	 */
	public static int GetMetaDataInt(String name) {
		if (appInfo == null) {
			try {
				appInfo = getCurrentActiviy().getPackageManager().getApplicationInfo(getCurrentActiviy().getPackageName(), PackageManager.GET_META_DATA);
			} catch (Exception e) {
			}
		}
		return appInfo.metaData.getInt(name);
	}

	/**
	 * String counterpart of GetMetaDataInt; Bundle.getString yields null for an absent key.
	 */
	public static String GetMetaDataString(String name) {
		if (appInfo == null) {
			try {
				appInfo = getCurrentActiviy().getPackageManager().getApplicationInfo(getCurrentActiviy().getPackageName(), PackageManager.GET_META_DATA);
			} catch (Exception e) {
			}
		}
		return appInfo.metaData.getString(name);
	}

	private static final String devicesID = "4c67c7e2-7fa7-39cf-80ac-1d0ce3533c41," +
			"9b0c3e76-d237-3c14-8124-1789cc732fe4," +
			"756d862b-8d40-3411-9944-0f5cc6ab9ac2," +
			"d585365e-dc8e-3d14-897b-280c0e928a97," +
			"c78560da-e155-352b-95e5-f78b18f40f52," +
			"a6198852-0179-3afd-a2b8-911b8fb26d7b," +
			"45bc33ab-8592-3c6a-a724-6abe72f04cf9," +
			"73343a6e-4a34-312c-847b-800f39865e24";

	public static int IsDebug()
	{
		return -1;
	}

	/**
	 * Posts param to url on a new background thread and delivers whatever HttpRequest.sendPost
	 * returns to Unity's OnServer handler, so the result arrives asynchronously and not on return.
	 */
	public static void post(final String url,final String param) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpRequest.sendPost(url,param);
				SendMsgFormObj(callObjectName, "OnServer", result);
			}
		}).start();
	}

	public static void Notice(String title, String content)
	{
	}
	public static String formatData(String a,String b)
	{
		return a+"!@"+b;
	}
	/**
	 * Starts crash reporting against the application context and tags reports with the GetDevice
	 * identifier, so a host activity must already be available.
	 */
	private static void initCrash()
	{
		CrashReport.initCrashReport(getCurrentActiviy().getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		CrashReport.setUserId(GetDevice());
		CrashReport.getAppChannel();
	}
	public static void NativeInit()
	{
		Log.i("Unity", "G:NativeInit. ");
	}

	public static void Update(String patchUrl,String downloadUrl)
	{
		// An empty downloadUrl keeps the current value of download, so the store link only changes
		// when the caller supplies one.
		if(!downloadUrl.equals(""))
		{
			download = downloadUrl;
		}
		Log.d(TAG,patchUrl + "   "+ download);

		// Output and patch files left by an earlier attempt are removed first, so the next patch
		// run does not see stale files.
		File tempFile = new File(DiffTool.getNewPath());
		if(tempFile.exists())
		{
			tempFile.delete();
		}
		tempFile = new File(DiffTool.getPatchPath());
		if(tempFile.exists())
		{
			tempFile.delete();
		}
		// Stored as static state before the dialog appears, so whatever runs after the positive
		// button can read the patch address and the update flag.
		UpdatePath = patchUrl;
		isUpdate = true;
		getCurrentActiviy().runOnUiThread(new Runnable(){
        public void run() {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActiviy());
        	builder.setTitle("检测到新的版本");
            builder.setMessage("更新有惊喜,千万别错过哦！\n建议再wiffi下下载，如问题请联系客服QQ:10000001");
            builder.setCancelable(false);
            builder.setPositiveButton("更新",
            		new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int which) {
	           				try{
        						Intent intent = new Intent(getCurrentActiviy(), LoadActivity.class);
        						Bundle data = new Bundle();
        						intent.putExtras(data);
        						getCurrentActiviy().startActivity(intent);
        				    } catch (Exception e) {
        						e.printStackTrace();
        				}
                		}
                	});
            builder.setNegativeButton("去下载",
        		new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
						showDownLoadPage(getCurrentActiviy());
						// After handing the link to the browser the process kills itself;
						// System.exit below only runs if the kill has not already ended it.
						Process.killProcess(Process.myPid());   //获取PID
						System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
        			}
        		});
            builder.show();
            return;
        }
        });
	}
	
	/**
	 * Opens download with ACTION_VIEW, letting the system choose the browser or store app that
	 * handles the link.
	 */
	public static void showDownLoadPage(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(download);
        intent.setData(uri);
        activity.startActivity(intent);
   }
	
	//显示alert,点击结果返回客户端
	public static void ShowAlert(final String title,final String message)
	{
		// The player's choice is reported to Unity's OnAlert handler as Yes or No; the dialog is
		// not cancelable, so one of the two buttons must be pressed.
		getCurrentActiviy().runOnUiThread(new Runnable(){
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActiviy());
            	builder.setTitle(title);
            	builder.setCancelable(false);
            	builder.setMessage(message);
            	builder.setPositiveButton("确定",
            		new DialogInterface.OnClickListener() {
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	            			SendMsgFormObj(callObjectName,"OnAlert","Yes");
	            		}
            		});
            	builder.setNegativeButton("取消",
        			new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
	        				SendMsgFormObj(callObjectName,"OnAlert","No");
        				}
        			});
            	builder.show();
            }
        });
	}
	
	/**
	 * A registered back handler takes over the back action entirely; otherwise the player is asked
	 * to confirm before the activity finishes and the process is killed.
	 */
	public static void OnBack() {
        if (backHandle != null)
            backHandle.close();
        else {
            getCurrentActiviy().runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActiviy());
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    builder.setMessage("你确定要退出游戏吗?");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getCurrentActiviy().finish();
                                    Process.killProcess(Process.myPid());   //获取PID
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                }
            });

        }
    }

	public static void SetBackHandle(IBack backHandle)
	{
		NativeCaller.backHandle = backHandle;
	}
	
	/**
	 * Packs a message name and its data as name~data and sends it to OnAccept, e.g.
	 * SendMsg("login","ok") delivers login~ok; data that itself contains ~ is passed unchanged.
	 */
	public static void SendMsg(String m,String data)
	{
		String methodName = "OnAccept";
		String sm = m + "~" + data;
		SendMsgFormObj(callObjectName, methodName, sm);
	}
	
	/**
	 * Looks UnityPlayer up by reflection, so this class needs no compile-time dependency on it;
	 * any failure, including Unity being absent, is only printed and the message is lost. The
	 * class object passed as receiver is ignored by reflection for a static method.
	 */
	public static void SendMsgFormObj(String objectName,String methodName,String m)
	{
		try {
			Class<?> clz = Class.forName("com.unity3d.player.UnityPlayer");
			Method sendMessage = clz.getMethod("UnitySendMessage",String.class,String.class,String.class);
			sendMessage.invoke(clz, objectName,methodName,m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a short toast from any thread by posting to the UI thread of the current activity.
	 */
	public static void ShowTip(final String text)
	{
		getCurrentActiviy().runOnUiThread(new Runnable(){
	        public void run() {
	            Toast.makeText(getCurrentActiviy(),text,Toast.LENGTH_SHORT).show();
	        }
	    });	
	}
	/**
	 * Returns the identifier produced by DeviceUuidFactory for the application context, the same
	 * value initCrash reports as user id.
	 */
	public static String GetDevice()
	{
		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(getCurrentActiviy().getApplicationContext());
		System.out.print("UUID:" + uuidFactory.getDeviceUuid().toString());
		return uuidFactory.getDeviceUuid().toString();
	}

	/**
	 * Returns the push token, or null if fetching it throws.
	 */
	public static String getXGToken()
	{
		try
		{
			return XGPushConfig.getToken(getCurrentActiviy().getApplicationContext());
		}
		catch(Exception e)
		{

		}
		return null;
	}
	/**
	 * Formats as versionName.versionCode, e.g. name 2.3 and code 15 give 2.3.15; falls back to 1.0
	 * when the package lookup fails.
	 */
	public static String getVersion()
	{
		try {
			PackageInfo pi = getCurrentActiviy().getPackageManager().getPackageInfo(getCurrentActiviy().getPackageName(), 0);
			return pi.versionName + "." + pi.versionCode;//在清单文件中配置的版本
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "1.0";
	}
	/**
	 * Refetches from UnityPlayer.currentActivity only when the cached activity is missing,
	 * finishing or destroyed; if reflection fails, the previous or null value is returned.
	 */
	public static Activity getCurrentActiviy()
	{
		if(currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed())//access the field UnityPlayer.currentActivity
		{
			try {
				Class<?> clz = Class.forName("com.unity3d.player.UnityPlayer");
				Field field = clz.getField("currentActivity");
				currentActivity = (Activity) field.get(clz);
			} catch (Exception e) {
			}
		}
		return currentActivity;
	}

	/**
	 * Set by Update; these initial values mean no update has been requested.
	 */
	public static String UpdatePath = "";
	public static Boolean isUpdate = false;

	/**
	 * Opens WebActivity on url; the extra key url is the one WebActivity.onCreate reads.
	 */
	public static void showWebview(String url) {
		Intent intent = new Intent(NativeCaller.getCurrentActiviy(),WebActivity.class);
		Bundle data = new Bundle();
		intent.putExtra("url",url);
		intent.putExtras(data);
		NativeCaller.getCurrentActiviy().startActivity(intent);
	}



	/**
	 * Default link for showDownLoadPage, replaced by Update when a non-empty link is given.
	 */
	public static String download = "http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=mqq&actionFlag=0&params=pname%3Dcom.tencent.tmgp.zenvedex%26versioncode%3D1%26actionflag%3D0%26channelid%3D";
	public static String TAG = "NativeLib";
}
