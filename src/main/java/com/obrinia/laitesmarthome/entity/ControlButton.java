/*
 * Holds one key of a control board as an xUtils row. controlId links the key to its Control, and
 * name and data are what MyTV labels and sends.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One key of a control board: a name and the code it sends.
 */
@Table(name="control_button")
public class ControlButton {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="control_id")
	private int controlId;

	@Column(column="name")
	private String name;

	/**
	 * MyTV opens the editor instead of sending when this is null or empty.
	 */
	@Column(column="data")
	private String data;

	public void setControlId(int controlId) {
		this.controlId = controlId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
