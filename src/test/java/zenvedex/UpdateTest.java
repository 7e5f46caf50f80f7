/*
 * End-to-end tests of the update path. A local HttpServer serves a bsdiff patch, the test confirms
 * NativeCaller.Update's dialog, and LoadActivity runs until it finishes; the new APK bytes and the
 * install intent are then checked. A missing patch must give a tip and no install, and the
 * download page must open the URL it was given.
 */
package zenvedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fendenia.yj.YJMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Diff;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private YJMainActivity activity;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        activity = UnityHost.start();
        // Port 0 picks a free port. Contexts are added per test, so a path without one is answered
        // with 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // stop(0) closes at once, freeing the port between tests.
        server.stop(0);
    }

    /** Update(url, ""), "更新" in its dialog, and LoadActivity run until it finishes. */
    private LoadActivity update(String url) throws Exception {
        // The second argument is the download page, left empty here.
        NativeCaller.Update(url, "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新的版本", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling makes sure the click's startActivity for LoadActivity has run before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), intent.getComponent().getClassName());
        // The test builds LoadActivity itself, and await then waits for its worker thread and the
        // finish posted back to the main thread.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
        UnityHost.await(load::isFinishing);
        return load;
    }

    @Test
    public void updatePatchesTheInstalledApkAndInstallsIt() throws Exception {
        byte[] installed = "installed apk, version one".getBytes();
        byte[] next = "installed apk, version two, with more".getBytes();
        File old = new File(activity.getCacheDir(), "installed.apk");
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(installed);
        }
        // sourceDir must point at known bytes before LoadActivity reads it in onCreate, so that
        // the patch has a real old side.
        activity.getApplicationInfo().sourceDir = old.getPath();
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // The patch is made from exactly these bytes, so applying it to installed must yield next.
        Diff.diff(installed, next, patch);
        server.createContext("/patch", exchange -> {
            exchange.sendResponseHeaders(200, patch.size());
            exchange.getResponseBody().write(patch.toByteArray());
            exchange.close();
        });

        LoadActivity load = update(base + "/patch");
        assertArrayEquals(next, Files.readAllBytes(new File(DiffTool.getNewPath()).toPath()));
        Intent install = shadowOf(load).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent carries a file URI for DiffTool.getNewPath and the APK MIME type.
        assertEquals(Uri.fromFile(new File(DiffTool.getNewPath())), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aFailedFetchGivesATipAndNoInstall() throws Exception {
        // No context serves /missing, so the server answers 404, openStream throws, and update
        // reports failure.
        LoadActivity load = update(base + "/missing");
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(load).getNextStartedActivity());
    }

    @Test
    public void downloadPageOpensTheGivenPage() {
        NativeCaller.Update(base + "/patch", "http://localhost/page");
        // Update keeps the page URL, and showDownLoadPage opens it with ACTION_VIEW.
        NativeCaller.showDownLoadPage(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/page", intent.getDataString());
    }
}
