/*
 * Builds device identifiers as UUID strings: a stable name-based UUID derived from the ANDROID_ID
 * setting, or a random one when forced or when that setting is empty. Compact variants strip the
 * hyphens.
 */
package com.brivitro.android.misc;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public final class GlobalId {

	public static String createId(final Context context) {
		return createId(context, false);
	}

	public static String createId(final Context context, boolean forceRandom) {
		Preconditions.checkNotNull(context);

		String androidId = null;

		if (!forceRandom) {
			androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			if (!TextUtils.isEmpty(androidId)) {
				final String base = "de.priritro.android" + androidId;
				// nameUUIDFromBytes gives a version 3 UUID, so the same ANDROID_ID always yields
				// the same id; getBytes uses the platform default charset.
				final UUID id = UUID.nameUUIDFromBytes(base.getBytes());
				return id.toString();
			}
		}

		// fallback: random id
		return UUID.randomUUID().toString();
	}

	public static String createCompactId(final Context context) {
		return compact(createId(context));
	}

	public static String createCompactId(final Context context, boolean forceRandom) {
		return compact(createId(context, forceRandom));
	}

	private GlobalId() {}

	private static String compact(final String id) {
		// Removes the four hyphens, turning 36 characters into 32 hex digits.
		return id.replace("-", "");
	}

}
