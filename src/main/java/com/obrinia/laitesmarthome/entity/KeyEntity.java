/*
 * Stores one filter keyword as an xUtils row keyed by id.
 */
package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A keyword of the log notification filter.
 */
@Table(name="log_key")
public class KeyEntity {

	@Column(column="id")
	@Id
	private int id;

	@Column(column="key")
	private String key;

	/**
	 * xUtils needs this no-argument constructor to build instances when reading rows.
	 */
	public KeyEntity() {
	}

	public KeyEntity(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
