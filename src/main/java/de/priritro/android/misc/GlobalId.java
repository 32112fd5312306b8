package de.priritro.android.misc;

import android.content.Context;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Generator class for IDs that are to be used across installations and devices.
 *
 * The IDs are represented as strings.
 */
public final class GlobalId {

	/**
	 * Prevent instantiation
	 */
	private GlobalId() {}

	/**
	 * Create an ID based on the device android_id. The value of android_id can be changed after factory reset and may
	 * be null or empty on some devices, then a random UUID is being generated and returned by the method.
	 *
	 * @param ctx Context
	 * @return The global ID
	 */
	public static String createId(Context ctx) {
		return createId(ctx, false);
	}

	/**
	 * Create an ID based on the device android_id, or a random one if forced or if no android_id is available.
	 *
	 * @param ctx Context
	 * @param forceRandom boolean Always return a random String if true.
	 * @return The global ID
	 */
	public static String createId(Context ctx, boolean forceRandom) {
		if (!forceRandom) {
			String android_uid = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
			// A name-based UUID of the same android_id gives the same string on every call, so the
			// ID stays stable until android_id changes.
			if (!TextUtils.isEmpty(android_uid))
				return UUID.nameUUIDFromBytes(android_uid.getBytes()).toString(); // Name based UUID
		}

		// A new value on every call, so the caller has to store it to reuse it.
		return UUID.randomUUID().toString(); // Return a random UUID
	}
}
