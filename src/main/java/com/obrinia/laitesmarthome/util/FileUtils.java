/*
 * Resolves content and file URIs to paths and manages the app's image folders under external
 * storage. initFiles creates the LaiteSmartHome folder with its RoomBackground, Button and
 * Feedback subfolders. The list methods scan one of these folders for numbered images, and the
 * path methods build a name for a given number without checking that the file exists.
 */
package com.obrinia.laitesmarthome.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Computed once, when the class loads.
	 */
	private static String SDPATH =  Environment.getExternalStorageDirectory() + "/";

	/**
	 * A content URI is resolved through its _data column and a file URI by its path; any other
	 * scheme gives null.
	 */
	public static String getPath(Context context, Uri uri) {

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;

			// Any failure, including a null cursor or a missing _data column, is caught and falls
			// through to return null; an empty result also gives null.
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
				// Eat it
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}
	

	/**
	 * mkdir does not create parents, so the root folder must be made first. Existing folders are
	 * left alone, and failures are not reported.
	 */
	public static void initFiles(){
		File file = new File(SDPATH + "LaiteSmartHome");
		if (!file.exists()) {
			file.mkdir();
		}
		
		File room = new File(file.getAbsolutePath() + "/RoomBackground");
		if (!room.exists()) {
			room.mkdir();
		}
		
		File button = new File(file.getAbsolutePath() + "/Button" );
		if (!button.exists()) {
			button.mkdir();
		}
		
		File feedback = new File(file.getAbsolutePath() + "/Feedback" );
		if (!feedback.exists()) {
			feedback.mkdir();
		}
	}
	
	
	/**
	 * Collects files numbered from index plus one and stops at the first missing number. Example:
	 * index 0 with ic_bg1, ic_bg2 and ic_bg4 present returns the first two. A missing folder gives
	 * an empty list.
	 */
	public static List<String> getRoomBackgroundList(int index){
		int count = index + 1;
		System.out.println("----------" + count + "----");
		List<String> im = new ArrayList<String>();
		File file = new File(SDPATH + "LaiteSmartHome/" + "RoomBackground");
		if (file.exists()) {
			for (int i = count; i < Integer.MAX_VALUE; i++) {
				
				File roomBG = new File(file.getAbsolutePath() + "/ic_bg"+i + ".jpg");
				
				if (roomBG.exists()) {
					im.add(roomBG.getAbsolutePath());
				}else{
					break;
				}
			}
		}
		return im;
	}
	
	public static String getRoomBackgroundPath(int index){
		return SDPATH + "LaiteSmartHome/" + "RoomBackground/" + "ic_bg" + index + ".jpg";
	}
	
	/**
	 * Same scan as getRoomBackgroundList, checking only each number's _open.png image.
	 */
	public static List<String> getFeedbackList(int index){
		int count = index + 1;
		List<String> im = new ArrayList<String>();
		File file = new File(SDPATH + "LaiteSmartHome/" + "Feedback");
		if (file.exists()) {
			for (int i = count; i < Integer.MAX_VALUE; i++) {
				
				File feedback = new File(file.getAbsolutePath() + "/ic_feed"+i + "_open.png");
				
				if (feedback.exists()) {
					im.add(feedback.getAbsolutePath());
				}else{
					break;
				}
			}
		}
		return im;
	}
	
	public static String getFeedbackOpen(int index){
		return SDPATH + "LaiteSmartHome/" + "Feedback/" + "ic_feed" + index + "_open.png";
	}
	
	public static String getFeedbackClose(int index){
		return SDPATH + "LaiteSmartHome/" + "Feedback/" + "ic_feed" + index + "_close.png";
	}
	
	public static String getFeedbackUnknow(int index){
		return SDPATH + "LaiteSmartHome/" + "Feedback/" + "ic_feed" + index + "_unknow.png";
	}
	
	/**
	 * Scans the button_img names that getButtonBackgroundPath builds, not the button_icon names of
	 * getButtonPath.
	 */
	public static List<String> getButtonList(int index){
		int count = index + 1;
		List<String> im = new ArrayList<String>();
		File file = new File(SDPATH + "LaiteSmartHome/" + "Button");
		if (file.exists()) {
			for (int i = count; i < Integer.MAX_VALUE; i++) {
				
				File button = new File(file.getAbsolutePath() + "/button_img"+i + ".png");
				
				if (button.exists()) {
					im.add(button.getAbsolutePath());
				}else{
					break;
				}
			}
		}
		return im;
	}
	
	public static String getButtonPath(int index){
		return SDPATH + "LaiteSmartHome/" + "Button/" + "button_icon" + index + ".png";
	}
	
	public static String getButtonBackgroundPath(int index){
		return SDPATH + "LaiteSmartHome/" + "Button/" + "button_img" + index + ".png";
	}
	
}
