/*
 * Maps one row of the TV table through xUtils db annotations. A row holds an integer key, a
 * room_id, an x/y position, a tv_type, and one string for each remote key. Every member is a plain
 * getter or setter with no checks or derived values.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "TV")
public class TV {

	/**
	 * Integer primary key stored in the _id column.
	 */
	@Id
	@Column(column = "_id")
	private int id;
	
	/**
	 * Holds the room's id as an int; being a primitive it is 0, never null, when unset, so NotNull
	 * never meets a null here.
	 */
	@Column(column = "room_id")
	@NotNull
	private int room_id;
	
	/**
	 * Position as int columns x and y, marked NotNull like room_id.
	 */
	@Column(column = "x")
	@NotNull
	private int x;
	@Column(column = "y")
	@NotNull
	private int y;
	/*pwrbtn*/
	@Column(column = "pwrbtn")
	private String pwrBtn;
	
	/**
	 * Each key string below stays null until its setter is called; column names match the field
	 * names.
	 */
	@Column(column = "left")
	private String left;
	
	@Column(column = "right")
	private String right;
	
	@Column(column = "top")
	private String top;
	
	@Column(column = "bottom")
	private String bottom;
	
	@Column(column = "ok")
	private String ok;
	
	@Column(column = "home")
	private String home;
	
	/**
	 * The column is spelled seting, the same as the field and its accessors.
	 */
	@Column(column = "seting")
	private String seting;
	
	@Column(column = "video")
	private String video;
	
	@Column(column = "mute")
	private String mute;
	
	/**
	 * The leading underscore is needed because return and switch are Java keywords and cannot be
	 * field names; the columns use the same spelling.
	 */
	@Column(column = "_return")
	private String _return;
	
	@Column(column = "_switch")
	private String _switch;
	
	/**
	 * Channel and volume each come as a pair of strings with suffixes add and red.
	 */
	@Column(column = "channel_add")
	private String channel_add;
	
	@Column(column = "channel_red")
	private String channel_red;
	
	@Column(column = "volume_add")
	private String volume_add;
	
	@Column(column = "volume_red")
	private String volume_red;
	
	/**
	 * Int type value, NotNull, default 0 when unset.
	 */
	@Column(column = "tv_type")
	@NotNull
	private int tv_type;
	
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRoom_id() {
		return room_id;
	}

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public String getPwrBtn() {
		return pwrBtn;
	}

	public void setPwrBtn(String pwrBtn) {
		this.pwrBtn = pwrBtn;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getBottom() {
		return bottom;
	}

	public void setBottom(String bottom) {
		this.bottom = bottom;
	}

	public String getOk() {
		return ok;
	}

	public void setOk(String ok) {
		this.ok = ok;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getSeting() {
		return seting;
	}

	public void setSeting(String seting) {
		this.seting = seting;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getMute() {
		return mute;
	}

	public void setMute(String mute) {
		this.mute = mute;
	}

	/**
	 * Accessor names keep the underscore of their fields.
	 */
	public String get_return() {
		return _return;
	}

	public void set_return(String _return) {
		this._return = _return;
	}

	public String get_switch() {
		return _switch;
	}

	public void set_switch(String _switch) {
		this._switch = _switch;
	}

	public String getChannel_add() {
		return channel_add;
	}

	public void setChannel_add(String channel_add) {
		this.channel_add = channel_add;
	}

	public String getChannel_red() {
		return channel_red;
	}

	public void setChannel_red(String channel_red) {
		this.channel_red = channel_red;
	}

	public String getVolume_add() {
		return volume_add;
	}

	public void setVolume_add(String volume_add) {
		this.volume_add = volume_add;
	}

	public String getVolume_red() {
		return volume_red;
	}

	public void setVolume_red(String volume_red) {
		this.volume_red = volume_red;
	}

	public int getTv_type() {
		return tv_type;
	}

	public void setTv_type(int tv_type) {
		this.tv_type = tv_type;
	}

	

}
