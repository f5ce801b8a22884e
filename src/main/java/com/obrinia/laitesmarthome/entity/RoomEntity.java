package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A room of table Rooms, written by the DAO's raw SQL and read back through xUtils. room_type 1 is
 * a plain room, 2 a device room with an icon.
 */
@Table(name="Rooms")
public class RoomEntity implements Serializable {

	@Column(column="_id")
	@Id
	private int id;

	@Column(column="room_name")
	private String roomName;

	@Column(column="host_id")
	private int hostId;

	@Column(column="room_type")
	private int type;

	@Column(column="room_icon")
	private int icon;

	/**
	 * "+n" for the built-in background n, otherwise a file path.
	 */
	@Column(column="room_background")
	private String backgroud;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public int getHostId() {
		return hostId;
	}
	public void setHostId(int hostId) {
		this.hostId = hostId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getBackgroud() {
		return backgroud;
	}
	public void setBackgroud(String backgroud) {
		this.backgroud = backgroud;
	}
}
