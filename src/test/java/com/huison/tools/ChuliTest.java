/*
 * Checks two helpers of Chuli. The test expects BJDX, given the current time and a chosen day, to
 * accept today or a later day and to refuse an earlier one. It expects getHtml to answer an empty
 * string when no connection can be made.
 */
package com.huison.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class ChuliTest {

	/** The chosen day as the ddqr screens pass it: un-padded month and day, then " 23:59:00". */
	private static String chosenDay(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		// Calendar months start at zero, hence the +1. Nothing is zero-padded, so 5 March 2024
		// comes out as 2024-3-5 23:59:00.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " 23:59:00";
	}

	@Test
	public void bjdxAcceptsTodayAndLaterAndRefusesEarlierDays() {
		String now = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
		assertTrue(Chuli.BJDX(now, chosenDay(0)));
		assertTrue(Chuli.BJDX(now, chosenDay(40)));
		assertFalse(Chuli.BJDX(now, chosenDay(-1)));
		assertTrue(Chuli.BJDX("2024-03-05 10:00:00", "2024-3-5 23:59:00"));
		assertFalse(Chuli.BJDX("2024-03-05 10:00:00", "2024-3-4 23:59:00"));
	}

	@Test
	public void getHtmlAnswersEmptyWhenTheRequestFails() {
		assertEquals("", Chuli.getHtml("http://127.0.0.1:1/jiekou/ver.php"));
	}
}
