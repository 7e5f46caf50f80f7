/*
 * Both paths lie in the current activity's app-specific external files directory, so the download,
 * the patch and the installer intent all refer to the same files. patch loads both inputs fully
 * into memory and writes the bsdiff result.
 */
package zenvedex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * Where the update's patch and new APK lie, and the bsdiff patching of the old APK into the new.
 */
public class DiffTool {

	public static String getNewPath() {
		return new File(NativeCaller.getCurrentActiviy().getExternalFilesDir(null), "new.apk").getPath();
	}

	public static String getPatchPath() {
		return new File(NativeCaller.getCurrentActiviy().getExternalFilesDir(null), "update.patch").getPath();
	}

	/**
	 * Memory use grows with the APK size. If Patch.patch throws, try-with-resources first closes
	 * newPath's stream and then lets the exception reach the caller.
	 */
	public static void patch(String oldPath, String newPath, String patchPath) throws Exception {
		byte[] old = HttpRequest.readAll(new FileInputStream(oldPath));
		byte[] patch = HttpRequest.readAll(new FileInputStream(patchPath));
		try (OutputStream out = new FileOutputStream(newPath)) {
			Patch.patch(old, patch, out);
		}
	}
}
