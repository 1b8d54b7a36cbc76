/*
 * Stores video parameters as ints and strings in the private SharedPreferences file "VideoPara",
 * behind a lazily created shared instance.
 */
package com.pelderio.smartvideophone.network;

import android.content.Context;
import android.content.SharedPreferences;

public final class VideoParaStore {
	private static VideoParaStore instance = null;
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public VideoParaStore(Context sContext) {
    	prefs = sContext.getSharedPreferences("VideoPara",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

    /**
     * Synchronized so that concurrent first calls build only one instance; the Context from the
     * first call is kept, and later contexts are ignored.
     */
    public static synchronized VideoParaStore getInstance(Context sContext) {
		if (instance == null) {
		    instance = new VideoParaStore(sContext);
		}
		return instance;
	}
	
    /**
     * commit writes synchronously before returning, and its success result is discarded.
     */
    public final void putInt(String strParam, int iParam) {
		editor.putInt(strParam, iParam).commit();
	}
    
    public final void putString(String strkey, String strParam) {
		editor.putString(strkey, strParam).commit();
    }

	public final int getInt(String strParam, int iDefalut) {
		return prefs.getInt(strParam, iDefalut);
	}
	
	public final String getString(String strParam, String strDefalut) {
		return prefs.getString(strParam, strDefalut);
	}
}
