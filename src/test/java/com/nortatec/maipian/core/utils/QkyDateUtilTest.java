/*
 * Checks QkyDateUtil.isToday with a yyyy-MM-dd HH:mm:ss string of the current moment, which must
 * give true, and of the same moment one day earlier, which must give false.
 */
package com.nortatec.maipian.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class QkyDateUtilTest {

	@Test
	public void isTodayTellsTodayFromAnotherDay() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar day = Calendar.getInstance();
		assertTrue(QkyDateUtil.isToday(format.format(day.getTime())));
		day.add(Calendar.DAY_OF_MONTH, -1);
		assertFalse(QkyDateUtil.isToday(format.format(day.getTime())));
	}
}
