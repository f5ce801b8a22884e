package com.obrinia.laitesmarthome.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The tables SmartHomeDao reads and writes with raw SQL, in "sysdata.db". The entity tables
 * (feedback, timers, logs, ...) are made by DbUtils in the same file when first used.
 */
public class SmartHomeDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "sysdata.db";
	/** DbUtils opens the same file and leaves the version alone, so it stays 1. */
	private static final int VERSION = 1;
	/** The file ExportDatabaseFile writes into the chosen folder. */
	public static final String EXPORT_NAME = "system.db";

	/**
	 * The preset codes of PRESET_DATA by data_type 1 to 5: relay, wireless, scene, condition, and
	 * the fifth kind listed together with the scenes. 802 in all, the number the host sync walks.
	 * Each kind has its own first byte, the ones the service takes as sync answers.
	 */
	private static final int[] PRESET_COUNT = { 256, 256, 200, 60, 30 };
	private static final int[] PRESET_HEAD = { 0xAA, 0xBB, 0xCC, 0xDD, 0xEE };
	private static final String[] PRESET_NAME = { "继电器", "无线", "场景", "条件", "模式" };

	private static SmartHomeDBHelper mHelper;

	private SmartHomeDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized SmartHomeDBHelper getInstance(Context context) {
		if (mHelper == null) {
			mHelper = new SmartHomeDBHelper(context.getApplicationContext());
			// Opening once runs onCreate now, before DbUtils opens the same file.
			mHelper.getWritableDatabase();
		}
		return mHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists: a file stamped otherwise gets whatever table it lacks.
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS host (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "host_network TEXT,host_intranet TEXT,network_port INTEGER,intranet_port INTEGER,"
				+ "imei TEXT,type INTEGER DEFAULT 0,host_name TEXT)");
		// room_background "+n" is the built-in background n; "+0" is the default one.
		db.execSQL("CREATE TABLE IF NOT EXISTS Rooms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "room_name TEXT,host_id INTEGER,room_type INTEGER DEFAULT 1,room_icon INTEGER DEFAULT 0,"
				+ "room_background TEXT DEFAULT '+0')");
		db.execSQL("CREATE TABLE IF NOT EXISTS Room_Buttons (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "button_room INTEGER,button_name TEXT,net_data TEXT,button_icon TEXT,button_x INTEGER,"
				+ "button_y INTEGER,isSize INTEGER DEFAULT 0,w INTEGER,h INTEGER,number INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Camear (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "camear_name TEXT,uid TEXT,user_name TEXT,password TEXT,camear_x INTEGER,camear_y INTEGER,"
				+ "type INTEGER,clarity INTEGER,room_id INTEGER,isSize INTEGER DEFAULT 0,h INTEGER,w INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Quick_button (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "button_name TEXT,host_id INTEGER,preset_data TEXT,icon TEXT)");
		// The same columns as the per-host copies copyPresetDate makes.
		db.execSQL("CREATE TABLE IF NOT EXISTS PRESET_DATA (_id INTEGER,name CHAR( 7 ),data_type INTEGER,data CHAR( 26 ))");
		Cursor cursor = db.rawQuery("select count(*) from PRESET_DATA", null);
		long count = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		if (count == 0) {
			insertPresets(db);
		}
	}

	/**
	 * Writes the preset codes: 9 hex bytes "AA 00 01 00 00 00 00 00 00". The first byte tells the
	 * kind, the next two are the number within it (1, 2, ...), so the first three bytes differ on
	 * every row; the fourth byte is the one the host sync sets to 11. _id counts on over all kinds.
	 */
	private void insertPresets(SQLiteDatabase db) {
		SQLiteStatement insert = db.compileStatement("INSERT INTO PRESET_DATA (_id,name,data_type,data) VALUES (?,?,?,?)");
		db.beginTransaction();
		try {
			int id = 0;
			for (int type = 1; type <= PRESET_COUNT.length; type++) {
				for (int n = 1; n <= PRESET_COUNT[type - 1]; n++) {
					insert.bindLong(1, ++id);
					insert.bindString(2, PRESET_NAME[type - 1] + n);
					insert.bindLong(3, type);
					insert.bindString(4, String.format("%02X %02X %02X 00 00 00 00 00 00",
							PRESET_HEAD[type - 1], n >> 8, n & 0xFF));
					insert.executeInsert();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			insert.close();
		}
	}

	/**
	 * Copies the database to dir/system.db. Returns false when it cannot be written.
	 */
	public static boolean ExportDatabaseFile(String dir, Context context) {
		SmartHomeDBHelper helper = getInstance(context);
		// Brings any write-ahead log into the main file before it is copied.
		Cursor cursor = helper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
		cursor.moveToFirst();
		cursor.close();
		File target = new File(dir, EXPORT_NAME);
		try {
			copy(context.getDatabasePath(DB_NAME), target);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Puts the file at path in place of the app's database. The helper is closed first and opens
	 * the new file on its next use. Returns false when path is null or the copy fails.
	 */
	public static boolean importDatabaseFile(String path, Context context) {
		if (path == null) {
			return false;
		}
		File source = new File(path);
		if (!source.isFile()) {
			return false;
		}
		getInstance(context).close();
		File database = context.getDatabasePath(DB_NAME);
		// A journal or log left from the old file must not be applied to the new one.
		for (String suffix : new String[] { "-journal", "-wal", "-shm" }) {
			new File(database.getPath() + suffix).delete();
		}
		try {
			copy(source, database);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
