/* Stand-in for the Umeng analytics SDK (not served by any registry): its settings do nothing. */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
