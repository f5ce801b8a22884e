package com.obrinia.laitesmarthome.util;

import java.util.Calendar;

public class TimeDateUtils {

	/**
	 * 给主机校时的帧：66 + 年(后两位) 月 日 时 分 秒 + 星期 + 01，每项一个字节16进制。
	 * 时分秒的写法同定时的时间，星期同定时的星期位（周一 01 … 周日 40）。
	 * 不以 "+" 开头，发送时加主机地址。如 2024-03-05 14:30:09 周二 得到 "661803050e1e090201"
	 */
	public static String getNowTime() {
		Calendar c = Calendar.getInstance();
		int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 周一 0 … 周日 6
		return "66" + StringUtils.toHexString(c.get(Calendar.YEAR) % 100)
				+ StringUtils.toHexString(c.get(Calendar.MONTH) + 1)
				+ StringUtils.toHexString(c.get(Calendar.DAY_OF_MONTH))
				+ StringUtils.toHexString(c.get(Calendar.HOUR_OF_DAY))
				+ StringUtils.toHexString(c.get(Calendar.MINUTE))
				+ StringUtils.toHexString(c.get(Calendar.SECOND))
				+ StringUtils.toHexString(1 << week) + "01";
	}
}
