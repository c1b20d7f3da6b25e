/*
 * Stand-in for the licence library com.kernal.lisence, which can't be had here: only the member
 * that this project calls.
 */
package com.kernal.lisence;

import android.os.Environment;

public class Common {

	/** The external storage path when it is mounted, else null. */
	public String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
}
