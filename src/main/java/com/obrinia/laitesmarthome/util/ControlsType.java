/*
 * Holds the integer codes 1 to 12 that tell control kinds apart, and a callback interface that
 * returns a flag, a name and a string of data.
 */
package com.obrinia.laitesmarthome.util;

/**
 * 客户端类型
 */
public class ControlsType {
	
	/**
	 * Each code must stay distinct, so a new kind needs an unused number.
	 */
	public static final int QUICJ = 1;
	
	public static final int BUTTON = 2;
	
	public static final int CAMERA = 3;
	
	public static final int TV = 4;
	
	public static final int CT = 5;
	
	public static final int TOPBOX = 6;
	
	public static final int CONTROL = 7;
	
	public static final int FEED_NACK = 8;
	
	public static final int NUMBER_FEED = 9;
	
	public static final int IO = 10;
	
	public static final int SIX_NUMBER = 11;
	
	public static final int DIMMING = 12;
	
	
	/**
	 * 返回的字符串数据
	 */
	public interface ResultOf{
		public void resultData(boolean isCread,String name,String data);
	}
	
}
