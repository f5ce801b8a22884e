/*
 * Flips the open bit in a timer's buttonRoad and builds the data that the host's write-timer frame
 * expects. It also gives that data's one-byte checksum. The two conversion helpers map hex text to
 * binary text and back at four bits per hex digit, so a round trip keeps the length.
 */
package com.obrinia.laitesmarthome.util;

import com.obrinia.laitesmarthome.entity.TimingEntity;

/**
 * 定时数据工具。按键路（buttonRoad）为4位16进制：第一位的二进制为 0 开关 按键组(2位)，后三位为按键序号，
 * 如 "5003" 的二进制 0101 0000 0000 0011：开，按键组 01，第3个按键。
 */
public class TimingUtils {

	/**
	 * 16进制转二进制，每位16进制4位二进制，如 "5a" 得到 "01011010"
	 */
	public static String hexString2binaryString(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i++) {
			// parseInt throws NumberFormatException on any non-hex character.
			String bin = Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 1), 16));
			// Pads each digit to four bits, e.g. 5 gives 101, which becomes 0101.
			sb.append("0000".substring(bin.length())).append(bin);
		}
		return sb.toString();
	}

	/**
	 * 二进制转16进制（小写），每4位一位16进制，不足4位的倍数时前面补0，如 "00000101" 得到 "05"
	 */
	public static String binaryString2hexString(String binary) {
		while (binary.length() % 4 != 0) {
			// Left-padding keeps the groups aligned to the right, so 101 becomes 0101 and yields
			// 5.
			binary = "0" + binary;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < binary.length(); i += 4) {
			sb.append(Integer.toHexString(Integer.parseInt(binary.substring(i, i + 4), 2)));
		}
		return sb.toString();
	}

	/**
	 * 定时是否开启：按键路二进制的第2位（与 ActivityTimingSeting.initRGBtnAndOpen 读的同一位）
	 */
	public static boolean isTimingOpen(String buttonRoad) {
		if (buttonRoad == null || buttonRoad.length() == 0) {
			return false;
		}
		// Takes the second bit of the first digit; e.g. 5003 starts 0101, bit 1 is 1, so the timer
		// is on.
		return "1".equals(hexString2binaryString(buttonRoad).substring(1, 2));
	}

	/**
	 * 开关定时：把定时的开关位取反（定时保存取反后的按键路），返回写定时帧的数据部分，
	 * 与 ActivityTimingSeting 保存时拼的相同：路号低字节 + 名字长度 + 名字(16字节，不足补0) + 00 + 时间 + 星期 + 按键路
	 */
	public static String getOpenAndColseData(TimingEntity timing) {
		String binary = hexString2binaryString(timing.getButtonRoad());
		// Mutates the entity: 5003 (0101 0000 0000 0011) has its second bit cleared and its
		// buttonRoad becomes 1003 before the data is built.
		String open = "1".equals(binary.substring(1, 2)) ? "0" : "1";
		timing.setButtonRoad(binaryString2hexString(binary.substring(0, 1) + open + binary.substring(2)));
		String name = timing.getName() == null ? "" : timing.getName();
		String hexName = StringUtils.Utf82GBKStringHex(name);
		// Counts bytes, not characters; e.g. name ab gives hex 6162, so the length byte is 02.
		String hexLenght = StringUtils.toHexString(hexName.length() / 2);
		StringBuilder sb = new StringBuilder(hexName);
		while (sb.length() < 32) {
			sb.append("0");
		}
		// Characters 2-3 of TimingRoad are its low byte, e.g. 007f gives 7f.
		return timing.getTimingRoad().substring(2, 4) + hexLenght + sb + "00" + timing.getTime()
				+ timing.getWeek() + timing.getButtonRoad();
	}

	/**
	 * 校验值：数据部分各字节相加取低字节，两位小写16进制
	 */
	public static String CheckTheData(String data) {
		int sum = 0;
		for (int i = 0; i + 1 < data.length(); i += 2) {
			// Adds each two-digit byte; e.g. ff02 sums to 257, and the mask below keeps 01.
			sum += Integer.parseInt(data.substring(i, i + 2), 16);
		}
		return StringUtils.toHexString(sum & 0xFF);
	}
}
