package com.obrinia.laitesmarthome.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored by SmartHomeDao.svaeHeartBeat; nothing in the app fills one in, so it holds only its key.
 */
@Table(name="heart_beat")
public class HeartBeatEntity {

	@Column(column="id")
	@Id
	private int id;
}
