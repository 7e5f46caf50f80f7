/*
 * Connects the game to the SFOnline SDK's login flow. doLogin and logout start SDK calls on the
 * current Unity activity. The SDK answers through this listener, whose callbacks record the user
 * and login flag on the shared SDKHelper and forward a tag with a payload through
 * NativeCaller.SendMsg. The single instance registers itself as the login listener when it is
 * built, so it must exist before a login result can arrive. Role and user events from the game are
 * passed on to SFOnlineHelper.setData under fixed event keys.
 */
package com.fendenia.yj;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.unity3d.player.UnityPlayer;

import zenvedex.NativeCaller;

import org.json.JSONObject;

public class LoginManager implements SFOnlineLoginListener {

    /**
     * Assigned in setLoginListener and shared by all callbacks, which check it for null before
     * touching login state.
     */
    static SDKHelper helper = null;
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    static LoginManager _instance=null;

    /**
     * Building the object registers it with the SDK at once, so each construction hands the SDK
     * this new instance as its listener.
     */
    public LoginManager(){
        setLoginListener();
    }

    /**
     * Looked up on every call rather than stored, so SDK calls and toasts use whichever activity
     * Unity reports at that moment.
     */
    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static LoginManager getInstance(){
        if(_instance == null){
            _instance = new LoginManager();
        }
        return _instance;
    }

    private void setLoginListener(){
        SFOnlineHelper.setLoginListener(getActivity(), this);
        helper = SDKHelper.instance();
    }

    /**
     * Copies six user fields into JSON. Any exception is swallowed, so the caller gets an object
     * holding only the fields put before the failure.
     */
    private JSONObject userInfoToJson(SFOnlineUser user){
        JSONObject object = new JSONObject();
        try{
            object.put("productCode",user.getProductCode());
            object.put("channelId",user.getChannelId());
            object.put("channelUserId",user.getChannelUserId());
            object.put("token",user.getToken());
            object.put("id",user.getId());
            object.put("userName",user.getUserName());
        }catch (Exception e){

        }
        return object;
    }

    public void doLogin(){
        SFOnlineHelper.login(getActivity(), "Login");
    }

    public void logout(){
        SFOnlineHelper.logout(getActivity(), "LoginOut");
    }

    @Override
    public void onLoginFailed(String error, Object extension) {
        Log.e("ganga", "demo onLoginFailed:" + error + ", " + extension);
        // Failure uses the same "LOGIN" tag as success but with an empty payload, so the receiver
        // tells the two apart by the payload.
        NativeCaller.SendMsg("LOGIN","");
        Toast.makeText(getActivity(),"账户登陆失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess(SFOnlineUser user, Object extension) {
        // With no helper the login state is not recorded, but the "LOGIN" message with user JSON
        // is still sent.
        if(helper != null){
            helper.setOnlineUser(user);
            helper.setLogin(true);
        }
        NativeCaller.SendMsg("LOGIN",userInfoToJson(user).toString());
        Log.e("ganga", "demo onLoginSuccess");
    }

    @Override
    public void onLogout(Object extension) {
        Log.e( "ganga","demo onLogout:" + extension);
        if(helper != null){
            helper.setOnlineUser(null);
            helper.setLogin(false);
            // "LOGIN_OUT" is posted 200 ms later on the helper's handler, after the user and flag
            // are cleared, and only when a helper exists.
            helper.getHandler(getActivity()).postDelayed(new Runnable() {
                public void run() {
                    Log.e("ganga","logout in postAtTime");
                    NativeCaller.SendMsg("LOGIN_OUT","");
                }
            }, 200);
        }
    }

    /**
     * msg must be JSON. Type 0 reports five string fields as role data and then sends
     * "enterServer"; 1 sends "createrole"; 2 sends "levelup"; any other type does nothing. Bad
     * JSON or a missing key is swallowed, and for type 0 a missing key skips both calls.
     */
    public void setRoleData(String msg, int paramType){
        try{
            final JSONObject data = new JSONObject(msg);
            if(paramType == 0){
                SFOnlineHelper.setRoleData(getActivity(),  data.getString("roleId"), data.getString("roleName"), data.getString("roleLevel"), data.getString("zoneId"), data.getString("zoneName"));
                SFOnlineHelper.setData(getActivity(), "enterServer", data.toString());
            }else if(paramType == 1){
                SFOnlineHelper.setData(getActivity(), "createrole", data.toString());
            }else if(paramType == 2){
                SFOnlineHelper.setData(getActivity(), "levelup", data.toString());
            }
        }catch (Exception e){

        }
    }

    /**
     * Unlike setRoleData, info goes to the SDK unparsed, and every type other than 1 or 2 falls
     * through to "enterServer". A message is shown after the data is sent, and is skipped if
     * setData throws.
     */
    public void setUsreInfo(String info,int type){
        try{
            if(type == 1){
                SFOnlineHelper.setData(getActivity(), "createrole", info);
            }else if(type == 2){
                SFOnlineHelper.setData(getActivity(), "levelup", info);
            }else{
                SFOnlineHelper.setData(getActivity(), "enterServer", info);
            }
            SDKHelper.showMessage("\u5df2\u9a8c\u8bc1\u6210\u529f\u767b\ufffd?", getActivity());
        }catch(Exception e){

        }
    }
}
