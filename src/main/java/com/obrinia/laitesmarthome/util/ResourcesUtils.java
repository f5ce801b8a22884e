/*
 * Looks up drawables by names built at run time, such as the ic_feed<type+1>_* icons, in the app's
 * own package.
 */
package com.obrinia.laitesmarthome.util;

import android.content.Context;

public class ResourcesUtils {

	/**
	 * 根据名字查找drawable资源ID，不存在时返回0
	 */
	public static int getIndentifyByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
