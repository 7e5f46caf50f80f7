/*
 * Test harness used by every test class. It resets process-wide statics by reflection, launches
 * YJMainActivity, and reads back by tag, from Robolectric's ShadowLog, what was sent to Unity or
 * to the SDK. Tests call start in @Before, then unity() or sdk() for ordered message lists, and
 * await when a reply comes from another thread.
 */
package zenvedex;

import com.fendenia.yj.YJMainActivity;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Does the Unity player's part for the tests and the example. */
public class UnityHost {

    /**
     * Prefix of every Accept-channel message, including the space before KEY~value.
     */
    public static final String ACCEPT = "__callTagert.OnAccept ";

    /** Launches YJMainActivity in a fresh process state, with the SDK stand-in at its defaults. */
    public static YJMainActivity start() throws Exception {
        // Static fields survive between tests in one JVM, so the cached activities, app info, back
        // handle and both singletons are nulled before each launch. A renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        String[][] statics = {{"zenvedex.NativeCaller", "currentActivity"}, {"zenvedex.NativeCaller", "appInfo"},
                {"zenvedex.NativeCaller", "backHandle"}, {"zenvedex.WebActivity", "currentActivity"},
                {"com.fendenia.yj.LoginManager", "_instance"}, {"com.fendenia.yj.SDKHelper", "_instance"}};
        for (String[] s : statics) {
            Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            // setAccessible allows writing private fields; the fields are static, so the target
            // object is null.
            field.setAccessible(true);
            field.set(null, null);
        }
        SFOnlineHelper.initResult = "success";
        SFOnlineHelper.paid = false;
        SFOnlineHelper.sdkExit = null;
        return Robolectric.buildActivity(YJMainActivity.class).setup().get();
    }

    /** What Unity received, a line a message: object.method text. */
    public static List<String> unity() {
        return logs(UnityPlayer.TAG);
    }

    /** What reached the channel SDK, a line a call. */
    public static List<String> sdk() {
        return logs(SFOnlineHelper.TAG);
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        // Entries come back in the order they were logged, so list indexes follow send order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper until done holds, for work that other threads hand back to it. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // This runs at most 200 rounds of 50 ms, about 10 s. On timeout it returns silently and
        // leaves the caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling after each sleep runs whatever the other thread posted to the main looper in
            // the meantime.
            ShadowLooper.idleMainLooper();
        }
    }
}
