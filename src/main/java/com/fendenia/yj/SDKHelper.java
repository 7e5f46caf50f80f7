/*
 * Holds one process-wide login flag and signed-in user in a lazily made singleton. It also offers
 * two main-thread helpers: a Handler on the activity's main looper, and a toast that any thread
 * may request.
 */
package com.fendenia.yj;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineUser;

/**
 * The login state of the process, written by LoginManager and read by PayManager.
 */
public class SDKHelper {

    private static SDKHelper _instance = null;
    private SFOnlineUser onlineUser = null;
    private boolean login = false;

    /**
     * This is synchronized so that first calls from two threads cannot each create an instance.
     */
    public static synchronized SDKHelper instance(){
        if(_instance == null){
            _instance = new SDKHelper();
        }
        return _instance;
    }

    public void setOnlineUser(SFOnlineUser user){
        onlineUser = user;
    }

    public void setLogin(boolean login){
        this.login = login;
    }

    public boolean isLogin(){
        return login;
    }

    /**
     * Makes a new Handler on every call; anything posted through it runs on the activity's main
     * thread.
     */
    public Handler getHandler(Activity activity){
        return new Handler(activity.getMainLooper());
    }

    /**
     * runOnUiThread runs the toast at once when already on the UI thread and posts it otherwise,
     * so a worker thread may call this.
     */
    public static void showMessage(final String message, final Activity activity){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
