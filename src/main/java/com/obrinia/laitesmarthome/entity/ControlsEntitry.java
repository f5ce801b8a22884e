/*
 * Maps one row of the Room_Buttons table through xUtils db annotations. A row holds an integer
 * key, a net_data string, a name and icon string, an x/y position, a size flag with w and h, and a
 * number; the class only has plain getters and setters with no checks.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="Room_Buttons")
public class ControlsEntitry {

	/**
	 * Integer primary key stored in the _id column.
	 */
	@Column(column="_id")
	@Id
	private int id;
	
	@Column(column="net_data")
	private String net_data;
	
	@Column(column="button_name")
	private String button_name;
	
	@Column(column="button_icon")
	private String button_icon;
	
	@Column(column="button_x")
	private int button_x;
	
	@Column(column="button_y")
	private int button_y;
	
	/**
	 * The flag's column is named isSize, while its accessors are isSize and setSize.
	 */
	@Column(column="isSize")
	private boolean isSize;
	
	/**
	 * Width and height are plain ints and default to 0 until set.
	 */
	@Column(column="w")
	private int w;
	@Column(column="h")
	private int h;
	/**
	 * Stored and returned as given; nothing in this class reads it.
	 */
	@Column(column="number")
	private int number;
	
	public boolean isSize() {
		return isSize;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}

	public void setSize(boolean isSize) {
		this.isSize = isSize;
	}
	public int getH() {
		return h;
	}
	public void setH(int h) {
		this.h = h;
	}
	public int getW() {
		return w;
	}
	public void setW(int w) {
		this.w = w;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNet_data() {
		return net_data;
	}
	public void setNet_data(String net_data) {
		this.net_data = net_data;
	}
	public String getButton_name() {
		return button_name;
	}
	public void setButton_name(String button_name) {
		this.button_name = button_name;
	}
	public String getButton_icon() {
		return button_icon;
	}
	public void setButton_icon(String button_icon) {
		this.button_icon = button_icon;
	}
	public int getButton_x() {
		return button_x;
	}
	public void setButton_x(int button_x) {
		this.button_x = button_x;
	}
	public int getButton_y() {
		return button_y;
	}
	public void setButton_y(int button_y) {
		this.button_y = button_y;
	}
	
}
