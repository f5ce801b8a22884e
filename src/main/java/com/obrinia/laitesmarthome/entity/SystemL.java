package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored by SmartHomeDao.saveSystem; nothing in the app fills one in, so it holds only its key.
 */
@Table(name="system_l")
public class SystemL {

	@Column(column="id")
	@Id
	private int id;
}
