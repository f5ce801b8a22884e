package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A log payload that could not be handled, kept with the exception it raised.
 */
@Table(name="error_log")
public class ErrorEntity {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="data")
	private String data;

	@Column(column="error")
	private String error;

	public void setData(String data) {
		this.data = data;
	}
	public void setError(String error) {
		this.error = error;
	}
}
