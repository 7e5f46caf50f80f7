/*
 * The constructor alone decides the id. A stored string is parsed back with UUID.fromString, and
 * ANDROID_ID is consulted only when nothing is stored yet. The new value is written before the
 * constructor returns, so a later change of ANDROID_ID no longer changes the result.
 */
package zenvedex;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's UUID: made once, name-based from ANDROID_ID (or random without one), and kept in
 * the app's SharedPreferences so that every call and every start returns the same.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			uuid = UUID.fromString(id);
		} else {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The same ANDROID_ID always gives the same UUID: "a1b2" yields UUID.nameUUIDFromBytes
			// of its UTF-8 bytes, which NativeCallerTest checks.
			uuid = androidId != null
					? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
					: UUID.randomUUID();
			// commit writes synchronously, so the value is on disk before the constructor returns.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
