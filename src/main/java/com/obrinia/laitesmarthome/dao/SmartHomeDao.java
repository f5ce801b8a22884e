/*
 * Stores and reads the smart-home app's hosts, rooms, placed buttons, cameras, quick buttons,
 * controls, feedback entries, timers, keys and logs, through one instance that getInstantiation
 * creates lazily. Two stores are used side by side: raw SQL on the SQLiteDatabase from
 * SmartHomeDBHelper for the named tables, and the xUtils DbUtils handle on "sysdata.db" for the
 * entity classes. The preset table that queries use is chosen at run time by LocalConfig's
 * Now_TABLE_DATA. copyPresetDate (reached from updateHost) and selectNowHost set it to
 * PRESET_DATA_<hostId>, and the preset queries read whatever name it holds when they are called.
 * Most methods catch their own exceptions and answer with null, an empty list, a default value or
 * nothing.
 */
package com.obrinia.laitesmarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.db.SmartHomeDBHelper;
import com.obrinia.laitesmarthome.entity.ButtonEntity;
import com.obrinia.laitesmarthome.entity.Control;
import com.obrinia.laitesmarthome.entity.ControlButton;
import com.obrinia.laitesmarthome.entity.ControlsEntitry;
import com.obrinia.laitesmarthome.entity.DimmingBackEntity;
import com.obrinia.laitesmarthome.entity.ErrorEntity;
import com.obrinia.laitesmarthome.entity.FeedBackEntity;
import com.obrinia.laitesmarthome.entity.HeartBeatEntity;
import com.obrinia.laitesmarthome.entity.HostEntity;
import com.obrinia.laitesmarthome.entity.IOEntity;
import com.obrinia.laitesmarthome.entity.KeyEntity;
import com.obrinia.laitesmarthome.entity.MyCamera;
import com.obrinia.laitesmarthome.entity.NumberFeedbackEntity;
import com.obrinia.laitesmarthome.entity.QuickButton;
import com.obrinia.laitesmarthome.entity.RoomEntity;
import com.obrinia.laitesmarthome.entity.SixNumberFeedbackEntity;
import com.obrinia.laitesmarthome.entity.SystemL;
import com.obrinia.laitesmarthome.entity.SystemLog;
import com.obrinia.laitesmarthome.entity.TimingEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SmartHomeDao {
	/**
	 * Source of the SQLiteDatabase for every raw-SQL method; each call fetches a database from it,
	 * and most of those methods close it again before returning.
	 */
	private SmartHomeDBHelper dbHelper;
	/**
	 * The one shared instance, created by the first getInstantiation call; nothing in this class
	 * clears it afterwards.
	 */
	private static SmartHomeDao dao;
	/**
	 * xUtils DbUtils handle on "sysdata.db", used by the entity-class methods. Many methods
	 * declare a local SQLiteDatabase that is also named db and hides this field; inside those
	 * methods the field is reached as this.db, as delectHost does.
	 */
	private DbUtils db;

	/**
	 * Holds both rooms (room_type 1) and room devices (room_type 2), each tied to a host through
	 * host_id.
	 */
	public static final String TABLE_ROOMS = "Rooms";

	/**
	 * Buttons placed in a room. button_room holds the room's _id, and button_x/button_y hold the
	 * position, which only the (id, x, y) overload of updateBUtton changes.
	 */
	public static final String TABLE_ROOM_Buttons = "Room_Buttons";
	/**
	 * Base name for the per-host preset tables. The live table is this name plus "_" plus the host
	 * id, so host 3 uses PRESET_DATA_3. Only queryButtonCode reads the base name directly.
	 */
	public static final String TABLE_DATA = "PRESET_DATA";
	/**
	 * Camera rows, each linked to a room through room_id.
	 */
	public static final String TABLE_CAMERA = "Camear";
	/**
	 * Quick buttons, keyed by host_id, each carrying a preset_data string.
	 */
	public static final String TABLE_QUICK = "Quick_button";
	// 主机
	public static final String TABLE_HOST = "host";
	public static final String TABLE_TV = "TV";
	public static final String TABLE_CT = "CT";
	


	/**
	 * Both stores are opened with the application context, and the passed context itself is not
	 * stored. The singleton therefore keeps no reference to whichever component first called
	 * getInstantiation.
	 */
	private SmartHomeDao(Context context) {
		dbHelper = SmartHomeDBHelper
				.getInstance(context.getApplicationContext());
		db = DbUtils.create(context.getApplicationContext(), "sysdata.db");
	}

	/**
	 * synchronized so that two threads calling at the same moment cannot each build an instance.
	 * After the first call the context argument has no effect.
	 */
	public static synchronized SmartHomeDao getInstantiation(Context context) {
		if (dao == null) {
			dao = new SmartHomeDao(context);
		}
		return dao;
	}

	

	/**
	 * 查询我的主机上所有按钮
	 * 
	 * @return
	 */
	public List<ButtonEntity> queryButtonEntity(String type) {
		// Reads the current host's preset rows whose data_type equals type and maps data,
		// data_type, name and _id into ButtonEntity objects. No match gives an empty list. Any
		// failure gives null, for example when no preset table with the current name exists yet.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			List<ButtonEntity> list = new ArrayList<ButtonEntity>();
			// The table name is read from LocalConfig at call time, so the result follows
			// whichever host copyPresetDate or selectNowHost made current last.
			Cursor cursor = db.rawQuery("select * from "+LocalConfig.getInstance().getNow_TABLE_DATA()
					+ " where data_type=?", new String[] { type });
			if (cursor.getCount() == 0) {
				cursor.close();
				return list;
			} else {
				// Columns are looked up by name, so their order in the table does not matter to
				// this mapping.
				while (cursor.moveToNext()) {
					ButtonEntity button = new ButtonEntity();
					button.setData(cursor.getString(cursor.getColumnIndex("data")));
					button.setData_type(cursor.getInt(cursor.getColumnIndex("data_type")));
					button.setName(cursor.getString(cursor.getColumnIndex("name")));
					button.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					list.add(button);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns the data_type of the first preset row whose data equals the argument, or 1 when no
	 * row matches. With no row, moveToFirst leaves the cursor before the first position and getInt
	 * throws. The empty catch then falls through to the default, while the finally block still
	 * closes the cursor.
	 */
	public int findDataType(String data){
		try {
			SQLiteDatabase db = dbHelper
					.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from "+LocalConfig.getInstance().getNow_TABLE_DATA()+" where data=?", new String[]{data});
			try {
				cursor.moveToFirst();
				return cursor.getInt(cursor.getColumnIndex("data_type"));
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return 1;
	}

	/**
	 * 查询我的主机上所有按钮
	 * 
	 * @return
	 */
	public List<ButtonEntity> queryButtonEntity(String type, String type2) {
		// Same mapping as the single-type overload, but a row matches when its data_type equals
		// either argument. For example, "1" and "3" gather both kinds into one list.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			List<ButtonEntity> list = new ArrayList<ButtonEntity>();
			Cursor cursor = db.rawQuery("select * from "+LocalConfig.getInstance().getNow_TABLE_DATA()
					+ " where data_type=? or data_type=?", new String[] { type,
					type2 });
			if (cursor.getCount() == 0) {
				cursor.close();
				return list;
			} else {
				while (cursor.moveToNext()) {
					ButtonEntity button = new ButtonEntity();
					button.setData(cursor.getString(cursor.getColumnIndex("data")));
					button.setData_type(cursor.getInt(cursor.getColumnIndex("data_type")));
					button.setName(cursor.getString(cursor.getColumnIndex("name")));
					button.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					list.add(button);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads every ButtonEntity through DbUtils, not from a per-host table. copyPresetDate copies
	 * this full set into a new host's preset table. Returns null on failure.
	 */
	public List<ButtonEntity> queryAllButtonEntity() {
		try {
			return db.findAll(Selector.from(ButtonEntity.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 修改按钮名称
	 * 
	 * @return
	 */
	public boolean updateButton(ButtonEntity button, String data) {
		// Renames one preset row. The subquery picks the _id of a row whose data starts with the
		// given text (LIKE data + "%"), and the outer update sets name to button.getName(). Used
		// as a scalar, the subquery yields only the first matching _id, so when several rows share
		// the prefix just one is renamed. Returns true whenever no exception occurs, even if no
		// row matched.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update "+LocalConfig.getInstance().getNow_TABLE_DATA()+" set name = ? where _id = "
							+ "(select _id from "+LocalConfig.getInstance().getNow_TABLE_DATA()+" where data like ?)",
							new Object[] { button.getName(), data + "%" });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Inserts a room with room_type 1 for the host. room_background is put only when backgroud is
	 * non-null and non-empty; otherwise the column is left out of the insert. Failures are
	 * swallowed.
	 */
	public void addRoom(int hostId, String name, String backgroud) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues valuse = new ContentValues();
				valuse.put("room_name", name);
				valuse.put("host_id", hostId);
				valuse.put("room_type", 1);
				if (backgroud != null && !backgroud.equals("")) {
					valuse.put("room_background", backgroud);
				}
				db.insert(TABLE_ROOMS, null, valuse);
				db.close();
			}
		} catch (Exception e) {
		}

	}
	/**
	 * Same as addRoom but with room_type 2 and a room_icon, which makes the row a room device that
	 * queryRoomDeviceList returns.
	 */
	public void addRoomDevice(int hostId, String name, String backgroud,int icon) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues valuse = new ContentValues();
				valuse.put("room_name", name);
				valuse.put("host_id", hostId);
				valuse.put("room_type", 2);
				valuse.put("room_icon", icon);
				if (backgroud != null && !backgroud.equals("")) {
					valuse.put("room_background", backgroud);
				}
				db.insert(TABLE_ROOMS, null, valuse);
				db.close();
			}
		} catch (Exception e) {
		}

	}
	/**
	 * Overwrites name, icon and background of the room with room.getId(); host_id and room_type
	 * stay as they were. Unlike addRoom, a null background is written as null and clears the
	 * column.
	 */
	public void updataRoom(RoomEntity room){
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues valuse = new ContentValues();
				valuse.put("room_name", room.getRoomName());
				valuse.put("room_icon", room.getIcon());
				valuse.put("room_background", room.getBackgroud());
				db.update(TABLE_ROOMS, valuse, "_id=?", new String[]{room.getId()+""});
				db.close();
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * 通过房间ID 查询房间
	 * @param id
	 * @return
	 */
	public RoomEntity queryRoomById(int id){
		// Null when no room has this _id or when the query fails.
		try {
			return db.findFirst(Selector.from(RoomEntity.class).where("_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns only the host's room devices (room_type 2). queryRoomList returns the room_type 1
	 * rows, and queryAllRoomList returns both.
	 */
	public List<RoomEntity> queryRoomDeviceList(int hostID) {
		try {
			return db.findAll(Selector.from(RoomEntity.class).where("host_id", "=", hostID).and("room_type", "=", 2));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<RoomEntity> queryRoomList(int hostID) {
		try {
			return db.findAll(Selector.from(RoomEntity.class).where("host_id", "=", hostID).and("room_type", "=", 1));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	public List<RoomEntity> queryAllRoomList(int hostID) {
		try {
			return db.findAll(Selector.from(RoomEntity.class).where("host_id", "=", hostID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns an empty list instead of null when the query fails. roomId is compared as a string
	 * against button_room.
	 */
	public List<ControlsEntitry> quieryControls(String roomId){
		try {
			return db.findAll(Selector.from(ControlsEntitry.class).where("button_room", "=", roomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new ArrayList<ControlsEntitry>();
	}

	/**
	 * Inserts a placed button into Room_Buttons for room buttonRoom and stores data as net_data.
	 * isSize is put as a Boolean, which SQLite keeps as 1 or 0.
	 */
	public void svaeButton(int buttonRoom, String buttonName, String data,
			String icon, int x, int y, boolean isSize, int w, int h, int number) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues valuse = new ContentValues();
				valuse.put("button_room", buttonRoom);
				valuse.put("button_name", buttonName);
				valuse.put("net_data", data);
				valuse.put("button_icon", icon);
				valuse.put("button_x", x);
				valuse.put("button_y", y);
				valuse.put("isSize", isSize);
				valuse.put("w", w);
				valuse.put("h", h);
				valuse.put("number", number);
				db.insert(TABLE_ROOM_Buttons, null, valuse);
			}
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Rewrites name, data, icon, size flag, width, height and number of the button with
	 * controls.getId(). The position is left alone; only the (id, x, y) overload changes it.
	 */
	public void updateBUtton(ControlsEntitry controls) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues valuse = new ContentValues();
				valuse.put("button_name", controls.getButton_name());
				valuse.put("net_data", controls.getNet_data());
				valuse.put("button_icon", controls.getButton_icon());
				valuse.put("isSize", controls.isSize());
				valuse.put("h", controls.getH());
				valuse.put("w", controls.getW());
				valuse.put("number", controls.getNumber());
				String[] param = { String.valueOf(controls.getId()) };
				db.update(TABLE_ROOM_Buttons, valuse, "_id=?", param);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Null when no button has this _id or the query fails.
	 */
	public ControlsEntitry queryControlsById(int id){
		try {
			return db.findFirst(Selector.from(ControlsEntitry.class).where("_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Moves a placed button by setting only button_x and button_y; every other column keeps its
	 * value.
	 */
	public void updateBUtton(int id, int x, int y) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues valuse = new ContentValues();
				valuse.put("button_x", x);
				valuse.put("button_y", y);
				String[] param = { String.valueOf(id) };
				db.update(TABLE_ROOM_Buttons, valuse, "_id=?", param);
			}
			db.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Removes one placed button by _id. deleteRoom instead removes all of a room's buttons at once
	 * through button_room.
	 */
	public void deleteButton(int id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.delete(TABLE_ROOM_Buttons, "_id=?", new String[] { id + "" });
			}
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 根据ID查找 按钮数据
	 * 
	 * @param id
	 * @return
	 */
	public String queryButtonCode(int id) {
		// Reads the data column of the row with this _id from the base PRESET_DATA table, not from
		// the current host's PRESET_DATA_<id> table. The loop overwrites data on each row, so with
		// several matches the last one wins; no match gives null.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String data = null;
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from " + TABLE_DATA
						+ " where _id=" + id, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						data = cursor.getString(cursor.getColumnIndex("data"));
					}
					cursor.close();
				}
			}
			db.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Inserts a camera with name, UID, account, password, grid position, type, clarity, room, size
	 * flag and dimensions. The new row id from insert is not written back into camera.
	 */
	public void saveCamera(MyCamera camera) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("camear_name", camera.getmName());
				values.put("uid", camera.getUID());
				values.put("user_name", camera.getmAcc());
				values.put("password", camera.getmPwd());
				values.put("camear_x", camera.getX());
				values.put("camear_y", camera.getY());
				values.put("type", camera.getType());
				values.put("clarity", camera.getClarity());
				values.put("room_id", camera.getRoom_id());
				values.put("isSize", camera.isSize());
				values.put("h", camera.getH());
				values.put("w", camera.getW());
				db.insert(TABLE_CAMERA, null, values);
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds each camera of the room: a MyCamera is made from name, uid, user_name and password,
	 * and the remaining columns are then filled in. The list built so far is returned, so the
	 * result is empty when nothing matched or the query failed early, and never null.
	 */
	public List<MyCamera> QueryCamera(int room_id) {
		List<MyCamera> list = new ArrayList<MyCamera>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from " + TABLE_CAMERA
						+ " where room_id=?", new String[] { room_id + "" });
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor
							.getColumnIndex("camear_name"));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String user_name = cursor.getString(cursor
							.getColumnIndex("user_name"));
					String password = cursor.getString(cursor
							.getColumnIndex("password"));
					MyCamera camera = new MyCamera(name, uid, user_name,
							password);
					camera.setRoom_id(cursor.getInt(cursor
							.getColumnIndex("room_id")));
					camera.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					camera.setX(cursor.getInt(cursor.getColumnIndex("camear_x")));
					camera.setY(cursor.getInt(cursor.getColumnIndex("camear_y")));
					camera.setType(cursor.getInt(cursor.getColumnIndex("type")));
					camera.setClarity(cursor.getInt(cursor
							.getColumnIndex("clarity")));
					// isSize was stored from a boolean, so 0 reads back as false and any other
					// value as true.
					int isSize = cursor.getInt(cursor.getColumnIndex("isSize"));
					if (isSize == 0) {
						camera.setSize(false);
					} else {
						camera.setSize(true);
					}
					camera.setH(cursor.getInt(cursor.getColumnIndex("h")));
					camera.setW(cursor.getInt(cursor.getColumnIndex("w")));
					list.add(camera);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same column mapping as QueryCamera for a single _id. Null when no row matches or on error.
	 */
	public MyCamera queryCameraById(int id) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from " + TABLE_CAMERA
						+ " where _id=?", new String[] { id + "" });
				if (cursor.moveToNext()) {
					String name = cursor.getString(cursor
							.getColumnIndex("camear_name"));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String user_name = cursor.getString(cursor
							.getColumnIndex("user_name"));
					String password = cursor.getString(cursor
							.getColumnIndex("password"));
					MyCamera camera = new MyCamera(name, uid, user_name,
							password);
					camera.setRoom_id(cursor.getInt(cursor
							.getColumnIndex("room_id")));
					camera.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					camera.setX(cursor.getInt(cursor.getColumnIndex("camear_x")));
					camera.setY(cursor.getInt(cursor.getColumnIndex("camear_y")));
					camera.setType(cursor.getInt(cursor.getColumnIndex("type")));
					camera.setClarity(cursor.getInt(cursor
							.getColumnIndex("clarity")));
					int isSize = cursor.getInt(cursor.getColumnIndex("isSize"));
					if (isSize == 0) {
						camera.setSize(false);
					} else {
						camera.setSize(true);
					}
					camera.setH(cursor.getInt(cursor.getColumnIndex("h")));
					camera.setW(cursor.getInt(cursor.getColumnIndex("w")));
					cursor.close();
					db.close();
					return camera;
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public void deleteCamera(int id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.delete(TABLE_CAMERA, "_id=?", new String[] { id + "" });
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rewrites every camera column for camera.getId(), including room_id, so this call can also
	 * move a camera to another room.
	 */
	public void updataCamera(MyCamera camera) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("camear_name", camera.getmName());
				values.put("uid", camera.getUID());
				values.put("user_name", camera.getmAcc());
				values.put("password", camera.getmPwd());
				values.put("camear_x", camera.getX());
				values.put("camear_y", camera.getY());
				values.put("type", camera.getType());
				values.put("clarity", camera.getClarity());
				values.put("room_id", camera.getRoom_id());
				values.put("isSize", camera.isSize());
				values.put("h", camera.getH());
				values.put("w", camera.getW());
				db.update(TABLE_CAMERA, values, "_id=?",
						new String[] { camera.getId() + "" });
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Partial update in which 0 means "leave unchanged". Each of x, y, type and clearity is
	 * written only when non-zero, so none of them can be set to 0 here. For example, (5, 0, 0, 2)
	 * sets camear_x to 5 and clarity to 2 and keeps camear_y and type. When all four are 0 the
	 * values are empty; SQLiteDatabase.update then throws, and the catch prints the trace.
	 */
	public void updateCamera(int id, int x, int y, int type, int clearity) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				if (x != 0) {
					values.put("camear_x", x);
				}
				if (y != 0) {
					values.put("camear_y", y);
				}
				if (type != 0) {
					values.put("type", type);
				}
				if (clearity != 0) {
					values.put("clarity", clearity);
				}
				db.update(TABLE_CAMERA, values, "_id=?",
						new String[] { id + "" });
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除房间
	 * 
	 * @param id
	 * @return 是否成功
	 */
	public boolean deleteRoom(int id) {
		// Deletes the room row first. Only when a row was actually removed does it go on to delete
		// the room's placed buttons (button_room) and cameras (room_id) with raw SQL, then its
		// controls, control buttons, feedback and number feedback through deletRoomCotrole. An
		// unknown id returns false, and none of the other deletes run.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				int success = db.delete(TABLE_ROOMS, "_id=?",
						new String[] { String.valueOf(id) });
				if (success > 0) {
					db.delete(TABLE_ROOM_Buttons, "button_room=?",
							new String[] { String.valueOf(id) });
					db.delete(TABLE_CAMERA, "room_id=?",
							new String[] { String.valueOf(id) });
					// The raw database is closed before deletRoomCotrole, which works only through
					// DbUtils.
					db.close();
					deletRoomCotrole(id);
					return true;
				}
			}
			db.close();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * First removes each Control in the room, together with its ControlButton rows, through
	 * deleteControl. It then deletes the room's FeedBackEntity and NumberFeedbackEntity rows. A
	 * null control list is skipped, but the two feedback deletes still run.
	 */
	public void deletRoomCotrole(int id) {
		List<Control> mControl = findRoomControlList(id);
		if (mControl != null) {
			for (Control c : mControl){
				deleteControl(c.getId());
			}
		}
		try {
			db.delete(FeedBackEntity.class, WhereBuilder.b("room_id", "=", id));
			db.delete(NumberFeedbackEntity.class, WhereBuilder.b("room_id","=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	/***********************************************************************************
	 * 
	 * @功能描述: 查询主机列表
	 * 
	 **********************************************************************************/
	public List<HostEntity> queryHostList() {
		// Maps every row of the host table into a HostEntity. An empty table gives null rather
		// than an empty list, and so does any failure.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from " + TABLE_HOST, null);
				if (cursor.getCount() != 0) {
					List<HostEntity> list = new ArrayList<HostEntity>();
					while (cursor.moveToNext()) {
						HostEntity host = new HostEntity();
						host.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						host.setHostNetwork(cursor.getString(cursor
								.getColumnIndex("host_network")));
						host.setHostIntranet(cursor.getString(cursor
								.getColumnIndex("host_intranet")));
						host.setNetworkPort(cursor.getInt(cursor
								.getColumnIndex("network_port")));
						host.setIntranetPort(cursor.getInt(cursor
								.getColumnIndex("intranet_port")));
						host.setImei(cursor.getString(cursor
								.getColumnIndex("imei")));
						host.setType(cursor.getInt(cursor.getColumnIndex("type")));
						host.setHostName(cursor.getString(cursor
								.getColumnIndex("host_name")));

						list.add(host);
					}
					cursor.close();
					db.close();
					return list;
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 保存主机
	 * 
	 * @param host
	 */
	public void updateHost(HostEntity host) {
		// An id of 0 marks a new host. The row is inserted, and copyPresetDate then builds that
		// host's preset table and timers and points LocalConfig at the new table. Any other id
		// rewrites the existing row and leaves its preset table alone.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues valuse = new ContentValues();
			valuse.put("host_network", host.getHostNetwork());
			valuse.put("host_intranet", host.getHostIntranet());
			valuse.put("network_port", host.getNetworkPort());
			valuse.put("intranet_port", host.getIntranetPort());
			valuse.put("imei", host.getImei());
			valuse.put("type", host.getType());
			valuse.put("host_name", host.getHostName());
			if (db.isOpen()) {
				// The row id returned by insert is not kept; copyPresetDate works out the new id
				// from the host table itself.
				if (host.getId() == 0) {
					db.insert(TABLE_HOST, null, valuse);
					copyPresetDate();
				} else {
					String[] param = { String.valueOf(host.getId()) };
					db.update(TABLE_HOST, valuse, "_id=?",
							param);
				}
			}
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 添加主机上的数据
	 */
	private void copyPresetDate() {
		// Takes the _id of the last row the host-table cursor returns as the new host's id. It
		// then points LocalConfig at PRESET_DATA_<id>, creates that table and fills it with every
		// ButtonEntity, keeping their _id values. Finally it creates the host's 128 timers. For
		// example, a host with _id 4 gets table PRESET_DATA_4 and timers whose hostId is 4.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from " + TABLE_HOST, null);
			int id = 0;
			// With an empty host table id stays 0, which gives the table name PRESET_DATA_0.
			if (cursor.moveToLast()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
			// The name is set in LocalConfig first, because both the CREATE TABLE and the insert
			// loop below read it back from there.
			LocalConfig.getInstance().setNow_TABLE_DATA(TABLE_DATA + "_" + id);
			// There is no IF NOT EXISTS, so this throws when the table is already there. The
			// exception lands in the empty catch, and neither the copy nor createTiming runs in
			// that case.
			db.execSQL("CREATE TABLE " + LocalConfig.getInstance().getNow_TABLE_DATA()
					+ " (_id INTEGER,name CHAR( 7 ),data_type INTEGER,data CHAR( 26 ))");
			// If the DbUtils read fails, buttons is null and the loop throws into the same empty
			// catch, so no timers are made either.
			List<ButtonEntity> buttons = queryAllButtonEntity();
			if (db.isOpen()) {
				for (ButtonEntity button : buttons) {
					ContentValues valuse = new ContentValues();
					valuse.put("data", button.getData());
					valuse.put("name", button.getName());
					valuse.put("data_type", button.getData_type());
					valuse.put("_id", button.getId());
					db.insert(LocalConfig.getInstance().getNow_TABLE_DATA(), null,
							valuse);
				}
			}
			createTiming(id);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 添加定时控制器
	 */
	public void createTiming(int hostId){
		// Creates 128 timers for the host, one for each road code from 0 to 127, written as four
		// lowercase hex digits. Integer.toHexString gives one digit below 16 and two digits from
		// 16 to 127, and the padding brings both to four characters: j = 10 gives "000a" and j =
		// 127 gives "007f". Every timer starts with time "000000", week "00" and button road
		// "0000". A failed save is printed and the loop goes on, and a second call for the same
		// host adds another 128 rows.
		for (int j = 0; j < 128; j++) {
			TimingEntity timing = new TimingEntity();
			timing.setHostId(hostId);
			String roadCode = Integer.toHexString(j);
			if (roadCode.length() < 2) {
				roadCode = "000" + roadCode;
			} else {
				roadCode = "00" + roadCode;
			}
			timing.setTimingRoad(roadCode);
			timing.setTime("000000");
			timing.setWeek("00");
			timing.setButtonRoad("0000");
			try {
				db.save(timing);	
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True as soon as the host has at least one timer row; it does not check that all 128 exist. A
	 * failed query gives false.
	 */
	public boolean isTiming(int hostId){
		try {
			List<TimingEntity> times = db.findAll(Selector.from(TimingEntity.class).where("hostId", "=",hostId));
			if (times != null && times.size() > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/************************************************************************************
	 * 
	 * @功能描述: 选择当前主机
	 * @param host_id
	 ***********************************************************************************/
	public void selectNowHost(int host_id) {
		// Makes host_id the current host in two steps: every row with type 1 is reset to 0, then
		// the chosen row is set to 1. LocalConfig is pointed at PRESET_DATA_<host_id> even when no
		// host row has that id.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues valuse = new ContentValues();
				ContentValues valuse1 = new ContentValues();
				valuse1.put("type", 1);
				valuse.put("type", 0);
				// The reset has to come first. Run the other way round, the second update would
				// clear the row that was just chosen.
				db.update(TABLE_HOST, valuse, "type=1", null);
				db.update(TABLE_HOST, valuse1, "_id=?",
						new String[] { host_id + "" });
				LocalConfig.getInstance().setNow_TABLE_DATA(TABLE_DATA + "_" + host_id);
			}
			db.close();
		} catch (Exception e) {
		}
	}

	/************************************************************************************
	 * 
	 * @功能描述: 查询当前主机
	 * 
	 **********************************************************************************/
	public HostEntity queryNowHost() {
		// Returns the host with type 1, as set by selectNowHost, or null when there is none or the
		// query fails.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from " + TABLE_HOST
						+ " where type=1", null);
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					// moveToNext from the before-first position lands on the first row, so with
					// several type 1 rows only that first one is returned.
					cursor.moveToNext();
					HostEntity host = new HostEntity();
					host.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					host.setHostNetwork(cursor.getString(cursor
							.getColumnIndex("host_network")));
					host.setHostIntranet(cursor.getString(cursor
							.getColumnIndex("host_intranet")));
					host.setNetworkPort(cursor.getInt(cursor
							.getColumnIndex("network_port")));
					host.setIntranetPort(cursor.getInt(cursor
							.getColumnIndex("intranet_port")));
					host.setImei(cursor.getString(cursor.getColumnIndex("imei")));
					host.setType(cursor.getInt(cursor.getColumnIndex("type")));
					host.setHostName(cursor.getString(cursor
							.getColumnIndex("host_name")));
					cursor.close();
					return host;
				}
			}
			db.close();
		} catch (Exception e) {
		}
		return null;
	}

	/***********************************************************************************
	 * 
	 * @功能描述: 根据ID查询主机
	 * @param id
	 * @return
	 **********************************************************************************/
	public HostEntity queryHostAndID(int id) {
		// Same host mapping for the row with this _id. Null when the row is absent or the query
		// fails.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from " + TABLE_HOST
						+ " where _id=" + id, null);
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					cursor.moveToNext();
					HostEntity host = new HostEntity();
					host.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					host.setHostNetwork(cursor.getString(cursor
							.getColumnIndex("host_network")));
					host.setHostIntranet(cursor.getString(cursor
							.getColumnIndex("host_intranet")));
					host.setNetworkPort(cursor.getInt(cursor
							.getColumnIndex("network_port")));
					host.setIntranetPort(cursor.getInt(cursor
							.getColumnIndex("intranet_port")));
					host.setImei(cursor.getString(cursor.getColumnIndex("imei")));
					host.setType(cursor.getInt(cursor.getColumnIndex("type")));
					host.setHostName(cursor.getString(cursor
							.getColumnIndex("host_name")));
					cursor.close();
					return host;
				}
			}
			db.close();
		} catch (Exception e) {
		}
		return null;
	}

	/**************************************************************************************
	 * 
	 * @功能描述: 删除主机
	 * @param id
	 ***************************************************************************************/
	public void delectHost(int id) {
		// Removes the host row, drops its PRESET_DATA_<id> table and deletes its timers through
		// this.db, the DbUtils field hidden by the local db. If the table does not exist, DROP
		// TABLE throws into the empty catch after the host row is already gone, and the timer
		// delete is skipped.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				db.delete(TABLE_HOST, "_id=?",
						new String[] { id + "" });
				db.execSQL("DROP TABLE " + TABLE_DATA + "_" + id);
				this.db.delete(TimingEntity.class, WhereBuilder.b("hostId", "=", id));
				db.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the host's quick buttons: an empty list when it has none, and null only when the
	 * query fails.
	 */
	public List<QuickButton> queryQuick(int hostId){
		SQLiteDatabase db;
		List<QuickButton> mQuick;
		try {
			db = dbHelper.getReadableDatabase();
			mQuick = new ArrayList<QuickButton>();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery(
						"select * from " + TABLE_QUICK + " where host_id="
								+ hostId, null);
				while (cursor.moveToNext()) {
					QuickButton quick = new QuickButton();
					quick.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					quick.setButtonName(cursor.getString(cursor
							.getColumnIndex("button_name")));
					quick.setPresetData(cursor.getString(cursor
							.getColumnIndex("preset_data")));
					quick.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
					mQuick.add(quick);
				}
				cursor.close();
			}
			db.close();
			return mQuick;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Inserts a quick button for hostID. Any id already held by button is not written, so the
	 * table assigns a new one.
	 */
	public void saveQucikButton(int hostID, QuickButton button) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("button_name", button.getButtonName());
				values.put("host_id", hostID);
				values.put("preset_data", button.getPresetData());
				values.put("icon", button.getIcon());
				db.insert(TABLE_QUICK, null, values);
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Updates name, preset data and icon of the quick button with quck.getId(); host_id is left
	 * unchanged.
	 */
	public void updataQucik(QuickButton quck) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("button_name", quck.getButtonName());
				values.put("preset_data", quck.getPresetData());
				values.put("icon", quck.getIcon());
				db.update(TABLE_QUICK, values, "_id=?",
						new String[] { quck.getId() + "" });
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Null when no quick button has this id or the query fails.
	 */
	public QuickButton queryQucikById(int id) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery(
						"select * from " + TABLE_QUICK + " where _id=" + id,
						null);
				if (cursor.moveToNext()) {
					QuickButton quick = new QuickButton();
					quick.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					quick.setButtonName(cursor.getString(cursor
							.getColumnIndex("button_name")));
					quick.setPresetData(cursor.getString(cursor
							.getColumnIndex("preset_data")));
					quick.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));

					quick.setId(id);
					cursor.close();
					db.close();
					return quick;
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public void deleteQuickButton(int id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.delete(TABLE_QUICK, "_id=?", new String[] { id + "" });
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Logs are stored through DbUtils. queryAllLog reads them back by host_id, and deleteLog
	 * removes a given set.
	 */
	public void svaeSystemLog(SystemLog log) {
		try {
			db.save(log);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list instead of null when the query fails.
	 */
	public List<SystemLog> queryAllLog(int id) {
		try {
			 return db.findAll(Selector.from(SystemLog.class).where("host_id", "=",
					id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new ArrayList<SystemLog>();
	}

	public void deleteLog(List<SystemLog> logs) {
		try {
			db.deleteAll(logs);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建系统
	 * 
	 * @param control
	 */
	public void creatControl(Control control) {
		// Inserts only the control row. Its buttons are ControlButton rows saved separately, which
		// findControlButtonList finds again through control_id.
		try {
			db.save(control);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改系统
	 * 
	 * @param control
	 */
	public void updateControl(Control control) {
		try {
			db.update(control, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除系统及其按钮
	 * 
	 * @param controlId
	 */
	public void deleteControl(int controlId) {
		// Removes the control row by id, then every ControlButton whose control_id matches.
		// deletRoomCotrole calls this for each control of a room being deleted.
		try {
			db.delete(Control.class,
					WhereBuilder.b("id", "=", controlId));
			db.delete(ControlButton.class,
					WhereBuilder.b("control_id", "=", controlId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询房间上的系统列表
	 * 
	 * @param roomId
	 */
	public List<Control> findRoomControlList(int roomId) {
		// Null, not an empty list, when the query fails; deletRoomCotrole checks for that case.
		try {
			return db.findAll(Selector.from(Control.class).where("room_id", "=",
					roomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 查询房间上 type 为 2 的系统列表
	 * 
	 * @param roomId
	 */
	public List<Control> findRoomTypeControlList(int roomId) {
		// Adds a filter on type equal to "2" to the room filter of findRoomControlList; the type
		// value is passed as a string.
		try {
			return db.findAll(Selector.from(Control.class).where("room_id", "=",
					roomId).and(WhereBuilder.b("type", "=", "2")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询系统上的buttonList
	 * 
	 * @param controlId
	 */
	public List<ControlButton> findControlButtonList(int controlId) {
		// The buttons of one control, matched by control_id. Null on failure.
		try {
			return db.findAll(Selector.from(ControlButton.class).where(
					"control_id", "=", controlId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void creatControlButton(ControlButton controlButton) {
		try {
			db.save(controlButton);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the whole list with a single saveAll call.
	 */
	public void createContrloList(List<ControlButton> buttons) {
		try {
			db.saveAll(buttons);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteControlButton(ControlButton controlButton) {
		try {
			db.delete(controlButton);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void updateControlButton(ControlButton controlButton) {
		try {
			db.update(controlButton, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An id of 0 means the entity has never been stored, so it is inserted; any other id updates
	 * the existing row. saveNumberFeedBack, saveIO, saveSixNumberFeedback and saveDimmingBack use
	 * the same rule.
	 */
	public void saveFeedBack(FeedBackEntity back) {
		try {
			if (back.getId() == 0) {
				db.save(back);
			} else {
				db.update(back, null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a query error a new, empty FeedBackEntity is returned instead of null.
	 */
	public FeedBackEntity findFeedBackById(int id) {
		try {
			return db.findById(FeedBackEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new FeedBackEntity();
	}

	public void deleteFeedBack(int id) {
		try {
			db.delete(FeedBackEntity.class, WhereBuilder.b("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<FeedBackEntity> findRoomFeedBack(int roomId) {
		try {
			return db.findAll(Selector.from(FeedBackEntity.class).where(
					"room_id", "=", roomId));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void saveNumberFeedBack(NumberFeedbackEntity feed) {
		try {
			if (feed.getId() == 0) {
				db.save(feed);
			} else {
				db.update(feed, null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteNumberFeedBack(int id) {
		try {
			db.delete(NumberFeedbackEntity.class, WhereBuilder.b("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<NumberFeedbackEntity> findRoomNumberFeedBack(int roomId) {
		try {
			return db.findAll(Selector.from(NumberFeedbackEntity.class).where(
					"room_id", "=", roomId));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the distinct address values of the room's number_feedback rows with raw SQL. Returns
	 * an empty list when there are none or the query fails, never null.
	 */
	public List<String> findRoomNumberFeedBackString(int roomId) {
		List<String> feeds = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select distinct address from number_feedback where room_id = "
									+ roomId, null);
			if (cursor.getColumnCount() != 0) {
				while (cursor.moveToNext()) {
					feeds.add(cursor.getString(cursor.getColumnIndex("address")));
				}
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return feeds;
	}

	/**
	 * On a query error a new, empty NumberFeedbackEntity is returned instead of null.
	 */
	public NumberFeedbackEntity findNumberFeedBackById(int id) {
		try {
			return db.findById(NumberFeedbackEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new NumberFeedbackEntity();
	}
	/**
	 * Reads the distinct address_code values of the room's rows in the feedback table. Returns an
	 * empty list when there are none or the query fails.
	 */
	public List<String> findAllFeedBackAddresByRoomId(int id){
		List<String> list = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select distinct address_code from feedback where room_id = "
									+ id, null);
			if (cursor.getColumnCount() != 0) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("address_code")));
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Turns a display name into the data string to send, trying these sources in order: the
	 * current preset table's data, a quick button's preset_data, a number feedback entry, a room
	 * button's net_data and a control button's data. When none matches the result is null. A
	 * failure in one source is printed, and the search moves on to the next.
	 */
	public String findNameGetData(String name) {
		SQLiteDatabase mdb = dbHelper.getReadableDatabase();
		try {
			// The preset and quick-button tables are read through dbHelper. Number feedback, room
			// buttons and control buttons follow through DbUtils, and the first hit wins.
			if (mdb.isOpen()) {
				Cursor cursor = mdb.rawQuery("select * from "+LocalConfig.getInstance().getNow_TABLE_DATA()+" where name=?",
						new String[] { name });
				// When several preset rows share the name, only the first one is used.
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					String data = cursor.getString(cursor
							.getColumnIndex("data"));
					cursor.close();
					mdb.close();
					return data;
				} else {
					cursor.close();
					// This lookup does not filter on host_id, so a quick button saved under any
					// host can match the name.
					cursor = mdb.rawQuery("select * from " + TABLE_QUICK
							+ " where button_name=?", new String[] { name });
					if (cursor.getCount() != 0) {
						cursor.moveToFirst();
						String data = cursor.getString(cursor
								.getColumnIndex("preset_data"));
						cursor.close();
						mdb.close();
						return data;
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			List<NumberFeedbackEntity> mFeedBack = db.findAll(Selector.from(NumberFeedbackEntity.class)
					.where(WhereBuilder.b("name", "=", name)));
			if (mFeedBack != null && mFeedBack.size() > 0){
				// No stored data string is read here. The result is built from the first match's
				// address, placed between two fixed hex strings.
				return "CDB8B4AB"+mFeedBack.get(0).getAddress()+"8686860F";
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Room buttons are matched on button_name; control buttons below are matched on name.
			ControlsEntitry entity = db.findFirst(Selector.from(ControlsEntitry.class).where("button_name", "=", name));
			if (entity != null){
				return entity.getNet_data();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			ControlButton entity = db.findFirst(Selector.from(ControlButton.class).where("name", "=", name));
			if (entity != null){
				return entity.getData();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first FeedBackEntity with this name, or null when none matches or the query
	 * fails.
	 */
	public FeedBackEntity findFeedBackGet(String name) {
		try {
			List<FeedBackEntity> mFeeds = db.findAll(Selector.from(FeedBackEntity.class)
					.where(WhereBuilder.b("name", "=", name)));
			if (mFeeds != null && mFeeds.size() > 0){
				return mFeeds.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveSystem(SystemL log) {
		try {
			db.save(log);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the whole key set: every stored KeyEntity is deleted, then the new list is saved.
	 * If saveAll throws, the delete has already taken effect.
	 */
	public void saveKeyList(List<KeyEntity> keys) {
		try {
			db.deleteAll(KeyEntity.class);
			db.saveAll(keys);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public List<KeyEntity> findKey(){
		try {
			return db.findAll(KeyEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * True when key contains any stored key as a substring, checked with indexOf. For example, a
	 * stored "AB" matches the key "12AB34". A null from findKey, which means the read failed,
	 * gives false.
	 */
	public boolean isKey(String key){
		List<KeyEntity> mKeys = findKey();
		if (mKeys == null) {
			return false;
		}
		for (KeyEntity entity : mKeys){
			if (key.indexOf(entity.getKey()) !=-1 ){
				return true;
			}
		}
		return false;
	}

	public void saveIO(IOEntity io) {
		try {
			if (io.getId() == 0) {
				db.save(io);
			} else {
				db.update(io, null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * roomId is compared as a string here, while the other room_id lookups pass an int.
	 */
	public List<IOEntity> findRoomIO(int roomId) {
		try {
			return db.findAll(Selector.from(IOEntity.class).where("room_id",
					"=", roomId + ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IOEntity findIOById(int id) {
		try {
			return db.findById(IOEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void deleteIO(int id) {
		try {
			db.delete(IOEntity.class, WhereBuilder.b("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据主机ID查找所有定时器
	 * 
	 * @param id
	 */
	public List<TimingEntity> findHostTimingList(int id) {
		// The starting empty list is returned only when the query throws; otherwise the findAll
		// result replaces it.
		List<TimingEntity> list = new ArrayList<TimingEntity>();
		try {
			list = db.findAll(Selector.from(TimingEntity.class).where("hostId",
					"=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void upDateTiming(TimingEntity timing) {
		try {
			db.update(timing, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据id返回定时器对象
	 * @param id
	 * @return
	 */
	public TimingEntity getTimingEntityById(int id) {
		// Looks up by the entity's id column, not by the timer road.
		try {
			return db.findFirst(Selector.from(TimingEntity.class).where(
					"id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据定时器道路 查询定时器事件
	 * @param TimingRoad
	 * @param hostId
	 * @return
	 */
	public TimingEntity findTimingByRoad(String TimingRoad,int hostId) {
		// Road codes are the four-character lowercase hex strings that createTiming writes, such
		// as "000a". The match is an exact string comparison, so TimingRoad has to use the same
		// form.
		try {
			return db.findFirst(Selector.from(TimingEntity.class).where(
					"TimingRoad", "=", TimingRoad).and("hostId", "=", hostId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据时间查询定时器道路
	 * @param time
	 * @param TimingRoad
	 * @param hostId
	 * @return
	 */
	public int findTimingRoadByTime(String time,String TimingRoad,int hostId){
		// Looks for another timer of the same host already set to the same time, excluding the
		// road given. It returns that timer's road parsed as hex plus one, or 0 when there is none
		// or the query fails. The +1 keeps road 0 distinct from "no match": road "0000" returns 1
		// and road "000a" returns 11.
		TimingEntity entity = null;
		try {
			entity = db.findFirst(Selector.from(TimingEntity.class).where(
					"time", "=", time).and("hostId", "=", hostId).and("TimingRoad", "!=", TimingRoad));
			if (entity != null){
				return Integer.parseInt(entity.getTimingRoad(),16)+1;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public void saveError(ErrorEntity error){
		try {
			db.save(error);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On a query error a new, empty SixNumberFeedbackEntity is returned instead of null.
	 */
	public SixNumberFeedbackEntity findSixFeedBackById(int id) {
		try {
			return db.findById(SixNumberFeedbackEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new SixNumberFeedbackEntity();
	}
	public void saveSixNumberFeedback(SixNumberFeedbackEntity feed) {
		try {
			if (feed.getId() == 0) {
				db.save(feed);
			} else {
				db.update(feed, null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The starting empty list is returned only when the query throws; otherwise the findAll result
	 * replaces it.
	 */
	public List<SixNumberFeedbackEntity> findSixNumberFeedbackList(int roomId){
		List<SixNumberFeedbackEntity> feeds = new ArrayList<SixNumberFeedbackEntity>();
		try {
			feeds = db.findAll(Selector.from(SixNumberFeedbackEntity.class).where(
					"room_id", "=", roomId));
			return feeds;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return feeds;
	}
	/**
	 * Reads the distinct address values of the room's six_number_feedback rows with raw SQL.
	 * Returns an empty list when there are none or the query fails.
	 */
	public List<String> findSixNumberFeedbackListString(int roomId){
		List<String> feeds = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select distinct address from six_number_feedback where room_id = "
									+ roomId, null);
			if (cursor.getColumnCount() != 0) {
				while (cursor.moveToNext()) {
					feeds.add(cursor.getString(cursor.getColumnIndex("address")));
				}
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return feeds;
	}
	public void deleteSixNumber(int id){
		try {
			db.delete(SixNumberFeedbackEntity.class, WhereBuilder.b("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void svaeHeartBeat(HeartBeatEntity entity){
		try {
			db.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On a query error a new, empty DimmingBackEntity is returned instead of null.
	 */
	public DimmingBackEntity findDimmingBackById(int id) {
		try {
			return db.findById(DimmingBackEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new DimmingBackEntity();
	}
	public void saveDimmingBack(DimmingBackEntity entity) {
		try {
			if (entity.getId() == 0) {
				db.save(entity);
			} else {
				db.update(entity, null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Null when the query fails.
	 */
	public List<DimmingBackEntity> findRoomDimmingBack(int roomId) {
		try {
			return db.findAll(Selector.from(DimmingBackEntity.class).where(
					"room_id", "=", roomId));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public void deleteDimmingr(int id) {
		try {
			db.delete(DimmingBackEntity.class, WhereBuilder.b("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the distinct address_code values of the room's dimmingback rows with raw SQL. Returns
	 * an empty list when there are none or the query fails.
	 */
	public List<String> findDimmingBackListString(int roomId){
		List<String> feeds = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select distinct address_code from dimmingback where room_id = "
									+ roomId, null);
			if (cursor.getColumnCount() != 0) {
				while (cursor.moveToNext()) {
					feeds.add(cursor.getString(cursor.getColumnIndex("address_code")));
				}
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return feeds;
	}
}
