/*
 * Runs once when the app process starts: prepares the app's files through FileUtils, then
 * registers PgyCrashManager with this application.
 */
package com.obrinia.laitesmarthome;

import android.app.Application;

import com.obrinia.laitesmarthome.util.FileUtils;
import com.pgyersdk.crash.PgyCrashManager;

public class LaiTeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FileUtils.initFiles();
		PgyCrashManager.register(this);

	}

}
