/*
 * Holds one quick button: a display name, the code it sends and an icon name.
 */
package com.obrinia.laitesmarthome.entity;

/**
 * A row of table Quick_button, read and written by hand in SmartHomeDao.
 */
public class QuickButton {

	private int id;
	private String buttonName;
	/**
	 * A custom code is kept with a leading plus sign, e.g. AA0102 typed on the add page is stored
	 * as +AA0102.
	 */
	private String presetData;
	private String icon;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public String getPresetData() {
		return presetData;
	}
	public void setPresetData(String presetData) {
		this.presetData = presetData;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
