/*
 * Checks TimingUtils' hex and binary conversions, the open-bit test and the timer data with its
 * check byte. getOpenAndColseData flips the entity's open bit each time it is called.
 */
package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrinia.laitesmarthome.entity.TimingEntity;
import com.obrinia.laitesmarthome.util.TimingUtils;

import org.junit.Test;

public class TimingUtilsTest {

	@Test
	public void conversionsOpenBitToggleDataAndCheckValue() {
		// Each hex digit turns into four bits: 5 is 0101, a is 1010.
		assertEquals("0101101000000011", TimingUtils.hexString2binaryString("5a03"));
		assertEquals("5a03", TimingUtils.binaryString2hexString("0101101000000011"));
		assertEquals("05", TimingUtils.binaryString2hexString("00000101"));
		// Whole groups of four bits keep their leading zero digit ("05"), while three bits alone
		// give the single digit "5".
		assertEquals("5", TimingUtils.binaryString2hexString("101"));
		assertTrue(TimingUtils.isTimingOpen("5003"));
		assertFalse(TimingUtils.isTimingOpen("1003"));
		// Only the 0x4000 bit counts: 5 (0101) has it, while 1 (0001) and 8 (1000) do not.
		assertFalse(TimingUtils.isTimingOpen("8fff"));

		TimingEntity t = new TimingEntity();
		t.setTimingRoad("000a");
		t.setName("灯1");
		t.setTime("0c1e05");
		t.setWeek("81");
		t.setButtonRoad("5003");
		String data = TimingUtils.getOpenAndColseData(t);
		assertEquals("0a03b5c631" + "00000000000000000000000000" + "00" + "0c1e05" + "81" + "1003", data);
		// The call flips the open bit in the entity itself, so the data and the entity both carry
		// 1003.
		assertEquals("1003", t.getButtonRoad());
		assertEquals("7c", TimingUtils.CheckTheData(data));
		// A second call flips the bit back and gives 5003.
		assertTrue(TimingUtils.getOpenAndColseData(t).endsWith("5003"));
		// The check byte is the sum of the bytes modulo 256: 0xff + 0x02 = 0x101 gives 01, and
		// 0x80 + 0x80 = 0x100 gives 00.
		assertEquals("01", TimingUtils.CheckTheData("ff02"));
		assertEquals("00", TimingUtils.CheckTheData("8080"));
	}
}
