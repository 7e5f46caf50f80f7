/*
 * Robolectric tests of NativeCaller's static bridge: manifest meta-data, HTTP posts, dialogs, back
 * handling, the web page activity, device id, push token and version. Replies are read back
 * through UnityHost.unity as "object.method text" lines. Accept-channel replies carry the ACCEPT
 * prefix and a KEY~value body.
 */
package zenvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenvedex.UnityHost.ACCEPT;
import static zenvedex.UnityHost.unity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.fendenia.yj.YJMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NativeCallerTest {

    private YJMainActivity activity;

    @Before
    public void start() throws Exception {
        activity = UnityHost.start();
    }

    /**
     * Idles the main looper after the click so that anything the click handler posted has run
     * before the caller asserts. It returns the dialog so the caller can inspect its title and
     * message.
     */
    private static AlertDialog clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void metaDataComesFromTheManifest() {
        // Both calls read 1001 from the test manifest.
        assertEquals(1001, NativeCaller.GetChannel());
        assertEquals(1001, NativeCaller.GetMetaDataInt("channelID"));
        assertEquals("http://localhost/pay/callback", NativeCaller.GetMetaDataString("payCallBack"));
    }

    @Test
    public void postHandsTheResponseToOnServerAndFailureAnEmptyText() throws Exception {
        // Port 0 lets the system choose a free port. The handler echoes the request body, so a
        // correct post comes back with its own params.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            NativeCaller.post("http://127.0.0.1:" + server.getAddress().getPort() + "/", "a=1&b=2");
            // post returns before the reply arrives. await keeps idling the main looper until
            // OnServer reaches Unity, for at most 200 rounds of 50 ms.
            UnityHost.await(() -> unity().size() == 1);
            // Nothing is expected to listen on port 1, so the connection fails and sendPost's
            // empty string reaches Unity as OnServer with empty text.
            NativeCaller.post("http://127.0.0.1:1/", "a=1");
            UnityHost.await(() -> unity().size() == 2);
        } finally {
            server.stop(0);
        }
        // The trailing space in the second line is the separator before the empty text.
        assertEquals(List.of("__callTagert.OnServer a=1&b=2", "__callTagert.OnServer "), unity());
    }

    @Test
    public void alertAnswersYesOrNo() {
        NativeCaller.ShowAlert("Title", "Message");
        // The positive button answers Yes and the negative No, both through OnAlert and in click
        // order.
        AlertDialog dialog = clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        NativeCaller.ShowAlert("Title", "Message");
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("__callTagert.OnAlert Yes", "__callTagert.OnAlert No"), unity());
    }

    @Test
    public void backClosesTheHandleOrAsksToExit() {
        boolean[] closed = {false};
        // With a handle set, OnBack only calls close and shows no dialog; clearing it with null
        // brings back the exit question.
        NativeCaller.SetBackHandle(() -> closed[0] = true);
        NativeCaller.OnBack();
        assertTrue(closed[0]);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        NativeCaller.SetBackHandle(null);
        NativeCaller.OnBack();
        assertEquals("你确定要退出游戏吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void webPageTalksToUnityAndCallJsReachesIt() {
        // Before any web page exists, CallJs only shows a toast.
        NativeCaller.CallJs("f", "x");
        assertEquals("web未创建..", ShadowToast.getTextOfLatestToast());

        NativeCaller.showWebview("http://localhost/page");
        // Robolectric records started activities without launching them, so the test builds
        // WebActivity from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.findViewById(com.zenvedex.nativelib.R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://localhost/page", shadow.getLastLoadedUrl());
        // The activity itself is registered as the page's JavaScript object named Unity.
        assertSame(web, shadow.getJavascriptInterface("Unity"));
        // The client consumes both URLs. The localhost one loads in the view, while the other
        // leaves the last loaded URL unchanged and goes out as an ACTION_VIEW intent.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/next"));
        assertEquals("http://localhost/next", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/"));
        assertEquals("http://localhost/next", shadow.getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());

        // callUnity reaches Unity over the Accept channel as KEY~value.
        web.callUnity("A", "b");
        assertEquals(List.of(ACCEPT + "A~b"), unity());

        // The apostrophe is escaped with a backslash inside single quotes, so it's stays one
        // JavaScript string; idling first runs any load posted to the main thread.
        NativeCaller.CallJs("f", "it's");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:f('it\\'s')", shadow.getLastLoadedUrl());

        boolean[] confirmed = {false};
        // A page alert is shown as a native dialog with its message, and confirming that dialog
        // confirms the JsResult.
        shadow.getWebChromeClient().onJsAlert(view, "http://localhost/page", "hi", new JsResult(r -> confirmed[0] = true));
        assertEquals("hi", shadowOf(clickLatestDialog(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
        assertTrue(confirmed[0]);

        // When the page has history, the back key goes back in the page instead of closing the
        // activity.
        shadow.setCanGoBack(true);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        web.close();
        assertTrue(web.isFinishing());
    }

    @Test
    public void callsGoToTheUnityActivityAfterItIsRecreated() {
        // The first call runs before recreate, so a value it cached would show up afterwards; the
        // call must instead return the new instance.
        ActivityController<YJMainActivity> controller = Robolectric.buildActivity(YJMainActivity.class).setup();
        NativeCaller.getCurrentActiviy();
        controller.recreate();
        assertSame(controller.get(), NativeCaller.getCurrentActiviy());
    }

    @Test
    public void tipShowsAToast() {
        NativeCaller.ShowTip("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceIdIsNameBasedOnAndroidIdAndKept() {
        // The first GetDevice derives the id from ANDROID_ID a1b2. Changing ANDROID_ID to c3d4
        // afterwards leaves the stored id unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String id = NativeCaller.GetDevice();
        assertEquals(UUID.nameUUIDFromBytes("a1b2".getBytes()).toString(), id);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "c3d4");
        assertEquals(id, NativeCaller.GetDevice());
    }

    @Test
    public void pushTokenIsKept() {
        // The token is not null and is the same on a second call in the same process.
        String token = NativeCaller.getXGToken();
        assertNotNull(token);
        assertEquals(token, NativeCaller.getXGToken());
    }

    @Test
    public void versionIsNameDotCode() {
        assertEquals("1.0.1", NativeCaller.getVersion());
    }

    @Test
    public void messageHelpersAsWritten() {
        // SendMsg goes over the Accept channel, while SendMsgFormObj addresses the named object
        // and method directly. formatData joins its arguments with !@, and IsDebug gives -1.
        NativeCaller.SendMsg("K", "v");
        NativeCaller.SendMsgFormObj("Obj", "Method", "m");
        assertEquals(List.of(ACCEPT + "K~v", "Obj.Method m"), unity());
        assertEquals("a!@b", NativeCaller.formatData("a", "b"));
        assertEquals(-1, NativeCaller.IsDebug());
    }
}
