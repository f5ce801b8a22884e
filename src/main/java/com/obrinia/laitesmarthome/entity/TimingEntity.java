package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One of a host's 128 timers, in the host's hex form: TimingRoad "0000".."007f", time "hhmmss"
 * (each two hex digits), week one hex byte (bit 7 repeat, bits 0-6 the days), buttonRoad four hex
 * digits (open flag, button kind and the button's index).
 */
@Table(name="timing")
public class TimingEntity implements Serializable {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="hostId")
	private int hostId;

	@Column(column="TimingRoad")
	private String timingRoad;

	@Column(column="name")
	private String name;

	@Column(column="time")
	private String time;

	@Column(column="week")
	private String week;

	@Column(column="buttonRoad")
	private String buttonRoad;

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}
	public String getTimingRoad() {
		return timingRoad;
	}
	public void setTimingRoad(String timingRoad) {
		this.timingRoad = timingRoad;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getButtonRoad() {
		return buttonRoad;
	}
	public void setButtonRoad(String buttonRoad) {
		this.buttonRoad = buttonRoad;
	}
}
