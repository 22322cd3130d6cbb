package com.jalvaria.butterfly;

import android.content.Context;

/**
 * Looks up the app's own resource ids by type ("layout", "id", "raw", ...) and name, so the AR
 * screens do not import the app's R. Returns 0 when there is no such resource.
 */
public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
