/* Stand-in for the Pgyer crash reporting SDK (not served by any registry): registering only logs, nothing is reported. */
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

	public static void register(Context context) {
		Log.i("PgyCrashManager", "crash reporting stand-in: nothing is reported for " + context.getPackageName());
	}
}
