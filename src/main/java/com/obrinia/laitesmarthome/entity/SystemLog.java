/*
 * Stores one host message as an xUtils row, with the id of the host it came from and its arrival
 * time as text.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A message the host sent, with the time it arrived ("yyyy-MM-dd HH:mm:ss").
 */
@Table(name="system_log")
public class SystemLog {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="host_id")
	private int hostId;

	/**
	 * Kept as text; the fixed-width year-to-seconds format makes string order match time order.
	 */
	@Column(column="time")
	private String time;

	@Column(column="context")
	private String context;

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
}
