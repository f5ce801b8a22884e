package com.obrinia.laitesmarthome;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
