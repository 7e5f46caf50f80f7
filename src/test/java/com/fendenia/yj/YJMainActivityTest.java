/*
 * Robolectric tests of YJMainActivity's bridge between Unity and the channel SDK: init, login and
 * logout, pay, role and user data, and back-key exit. Each test starts from UnityHost.start's
 * reset state and steers the SDK's answers through SFOnlineHelper's static switches. It then
 * checks two ordered logs: what Unity received and what reached the SDK.
 */
package com.fendenia.yj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenvedex.UnityHost.ACCEPT;
import static zenvedex.UnityHost.sdk;
import static zenvedex.UnityHost.unity;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import zenvedex.NativeCaller;
import zenvedex.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class YJMainActivityTest {

    private YJMainActivity activity;

    @Before
    public void start() throws Exception {
        // start clears the singletons and switches, so each test begins logged out with init
        // succeeding and billing unpaid.
        activity = UnityHost.start();
    }

    @Test
    public void startShowsTheUnityPlayer() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, NativeCaller.getCurrentActiviy());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void initSdkAnswersZeroOnSuccessAndOneOnFail() {
        // The first call uses the default "success" result and answers INIT~0. Setting initResult
        // to "fail" makes the second call answer INIT~1, in that order.
        activity.initSDK("Game");
        SFOnlineHelper.initResult = "fail";
        activity.initSDK("Game");
        assertEquals(List.of(ACCEPT + "INIT~0", ACCEPT + "INIT~1"), unity());
    }

    @Test
    public void loginSendsTheUserAndFailureSendsNothing() throws Exception {
        // SFOnlineHelper.login calls back before returning, so the toast, the login flag and the
        // LOGIN~ message are all in place once login returns.
        activity.login("");
        assertEquals("登录...", ShadowToast.getTextOfLatestToast());
        assertTrue(SDKHelper.instance().isLogin());
        String sent = unity().get(0);
        assertTrue(sent, sent.startsWith(ACCEPT + "LOGIN~"));
        // The payload after the prefix is JSON. Only the keys are checked, because the token is a
        // fresh random UUID on every login.
        JSONObject user = new JSONObject(sent.substring((ACCEPT + "LOGIN~").length()));
        for (String key : new String[] {"productCode", "channelId", "channelUserId", "token", "id", "userName"}) {
            assertTrue(key, user.has(key));
        }

        // Calling the listener directly simulates an SDK failure; Unity then gets LOGIN~ with an
        // empty payload.
        LoginManager.getInstance().onLoginFailed("denied", null);
        assertEquals(ACCEPT + "LOGIN~", unity().get(1));
        assertEquals("账户登陆失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginAndAnswersAfter200ms() {
        activity.login("");
        activity.loginOut();
        assertFalse(SDKHelper.instance().isLogin());
        // Idling 199 ms and then 1 ms pins the delay. After 199 ms only the login message is
        // logged, and LOGIN_OUT~ appears exactly at 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(1, unity().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ACCEPT + "LOGIN_OUT~", unity().get(1));
    }

    @Test
    public void payNeedsALoginAndHandsTheSdkCents() {
        // Before login, pay is refused with a toast and the SDK log stays empty.
        activity.pay(6, 1, "order1", "gems");
        assertTrue(ShadowToast.showedToast("用户未登录"));
        assertTrue(sdk().isEmpty());

        activity.login("");
        activity.pay(6, 1, "order1", "gems");
        // Price 6 reaches the SDK as 600, since 6 × 100 = 600. The callback URL is the manifest's
        // payCallBack value, as NativeCallerTest shows.
        assertEquals("pay 600 gems 1 order1 http://localhost/pay/callback", sdk().get(0));
        // Index 1, because index 0 holds the LOGIN~ message.
        assertEquals(ACCEPT + "PAY_FAILED~unpaid", unity().get(1));

        SFOnlineHelper.paid = true;
        activity.pay(6, 1, "order2", "gems");
        // With paid set, the order number comes before success; subList(2, 4) skips the login
        // message and the earlier failure.
        assertEquals(List.of(ACCEPT + "PAY_ODER_NO~order2", ACCEPT + "PAY~order2"), unity().subList(2, 4));
    }

    @Test
    public void roleDataSendsTheEventOfItsType() {
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"zoneId\":\"z1\",\"zoneName\":\"East\"}";
        // The expected list holds four lines in call order. Type 0 gives setRoleData with the
        // parsed fields followed by enterServer, 1 gives createrole and 2 gives levelup, each with
        // the raw JSON. The JSON without roleId adds no line.
        activity.setRoleData(role, 0);
        activity.setRoleData(role, 1);
        activity.setRoleData(role, 2);
        activity.setRoleData("{\"roleName\":\"Ann\"}", 0);
        assertEquals(List.of("setRoleData r1 Ann 3 z1 East", "setData enterServer " + role,
                "setData createrole " + role, "setData levelup " + role), sdk());
    }

    @Test
    public void userInfoSendsTheEventOfItsTypeAndShowsAMessage() {
        // Type 1 maps to createrole, 2 to levelup, and any other value, here 7, to enterServer.
        // Every call also shows a toast, hence three.
        activity.setUsreInfo("i", 1);
        activity.setUsreInfo("i", 2);
        activity.setUsreInfo("i", 7);
        assertEquals(List.of("setData createrole i", "setData levelup i", "setData enterServer i"), sdk());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void backKeyExitsThroughTheLocalDialogOrTheSdk() {
        // With sdkExit left null the SDK offers no exit screen, so the activity asks with its own
        // dialog, and its positive button finishes it.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定退出游戏？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A fresh activity is used because the first one is finishing. When the SDK's exit screen
        // answers false the activity keeps running; when it answers true the activity finishes.
        YJMainActivity second = org.robolectric.Robolectric.buildActivity(YJMainActivity.class).setup().get();
        SFOnlineHelper.sdkExit = false;
        second.onBackPressed();
        assertFalse(second.isFinishing());
        SFOnlineHelper.sdkExit = true;
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
