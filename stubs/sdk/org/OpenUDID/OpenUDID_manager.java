// Replacement for the OpenUDID library's org.OpenUDID.OpenUDID_manager (an id for this install): the id
// is 16 random hex digits, made once and kept in the app's SharedPreferences.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Locale;

public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String sOpenUDID = null;

	/** Loads the stored id, making and storing it on first use. */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = String.format(Locale.US, "%016x", new SecureRandom().nextLong());
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		sOpenUDID = id;
	}

	public static synchronized boolean isInitialized() {
		return sOpenUDID != null;
	}

	/** The id, or null before sync. */
	public static synchronized String getOpenUDID() {
		return sOpenUDID;
	}
}
