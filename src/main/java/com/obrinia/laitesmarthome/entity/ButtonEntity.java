/*
 * Maps one PRESET_DATA row through xUtils annotations. The row holds the _id primary key, a
 * display name, an integer data_type and the data code string. The class only holds values, with a
 * getter and a setter for each column, so it is read and written wherever the table is queried.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One preset code of table PRESET_DATA (the per-host copies PRESET_DATA_n have the same columns).
 */
@Table(name="PRESET_DATA")
public class ButtonEntity {

	@Column(column="_id")
	@Id
	private int id;

	@Column(column="name")
	private String name;

	@Column(column="data_type")
	private int data_type;

	@Column(column="data")
	private String data;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getData_type() {
		return data_type;
	}
	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
