/* Stand-in for the Baidu push SDK's logger (not served by any registry): forwards to android.util.Log. */
package com.baidu.android.common.logging;

public class Log {

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}
}
