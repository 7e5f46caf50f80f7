/*
 * Keeps network and disk work off the main thread. onCreate starts a worker that downloads and
 * patches, and the worker hands one boolean back to the UI thread. On success the UI thread starts
 * the package installer, on failure it shows a tip, and it finishes the activity either way.
 */
package zenvedex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The update: fetches the patch from NativeCaller.UpdatePath, patches the installed APK with it
 * into DiffTool.getNewPath() and hands the new APK to the installer.
 */
public class LoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is read on the main thread before the worker starts; the installed APK is the old
		// side of the patch.
		final String oldPath = getApplicationInfo().sourceDir;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean patched = update(oldPath);
				runOnUiThread(new Runnable() {
					public void run() {
						if (patched) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(DiffTool.getNewPath())),
									"application/vnd.android.package-archive");
							startActivity(intent);
						} else {
							NativeCaller.ShowTip("更新失败");
						}
						finish();
					}
				});
			}
		}).start();
	}

	private static boolean update(String oldPath) {
		try {
			// The download must finish before patch reads the same file. Any exception from either
			// step, such as openStream's FileNotFoundException for a 404, becomes false.
			download(NativeCaller.UpdatePath, DiffTool.getPatchPath());
			DiffTool.patch(oldPath, DiffTool.getNewPath(), DiffTool.getPatchPath());
			return true;
		} catch (Exception e) {
			Log.e(NativeCaller.TAG, "update failed", e);
			return false;
		}
	}

	private static void download(String url, String path) throws Exception {
		// The whole body is buffered before the file is opened, so a failed fetch leaves an
		// earlier patch file untouched.
		byte[] patch = HttpRequest.readAll(new URL(url).openStream());
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(patch);
		}
	}
}
