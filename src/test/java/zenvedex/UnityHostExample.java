/*
 * A walkthrough rather than a check: it asserts nothing and only prints the Unity log after
 * driving init, login, a pay and a web page call in a script's order.
 */
package zenvedex;

import android.content.Intent;

import com.fendenia.yj.YJMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Does what a Unity script does: starts the game's activity, then init, login, pay and a web page,
 * and prints every message that Unity received. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        YJMainActivity activity = UnityHost.start();
        activity.initSDK("GameRoot");
        activity.login("");
        // With billing left unpaid, this pay ends in PAY_FAILED~unpaid, which prints after the
        // INIT and LOGIN lines.
        activity.pay(6, 1, "order-1", "60 gems");
        NativeCaller.showWebview("http://localhost/page");
        // Robolectric does not launch started activities, so WebActivity is built from the
        // recorded intent.
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        web.callUnity("WEB", "hello"); // as the page's script calls Unity.callUnity
        for (String message : UnityHost.unity()) {
            System.out.println("Unity received: " + message);
        }
    }
}
