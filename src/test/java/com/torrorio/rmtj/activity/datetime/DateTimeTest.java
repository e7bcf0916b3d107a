/*
 * Tests the DateTime picker screen. Each case launches it with a "type" extra, checks which picker
 * layouts are visible and whether the clock is in 24-hour mode, then taps OK and reads back the
 * string it returns.
 */
package com.torrorio.rmtj.activity.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torrorio.rmtj.AppTestBase;
import com.torrorio.rmtj.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class DateTimeTest extends AppTestBase {

	/**
	 * Callers pass "date", "time", "timezh" or "datetime" as the type extra.
	 */
	private static DateTime open(String type) {
		return launch(DateTime.class, new Intent().putExtra("type", type));
	}

	/**
	 * Taps OK and asserts that the screen finishes with result code 99. It returns the "results"
	 * extra so the caller can check the format for that type.
	 */
	private static String ok(DateTime screen) {
		click(screen, R.id.btn_ok);
		ShadowActivity shadow = shadowOf(screen);
		assertTrue(screen.isFinishing());
		assertEquals(99, shadow.getResultCode());
		return shadow.getResultIntent().getStringExtra("results");
	}

	@Test
	public void datePickedIsReturnedAndCancelReturnsNothing() {
		DateTime screen = open("date");
		assertEquals(View.GONE, screen.layout_time_picker.getVisibility());
		// DatePicker months are zero-based, so month 0 is January. The date type returns the
		// picked date with a padded month and day, as in "2026-01-07".
		screen.date_picker.updateDate(2026, 0, 7);
		assertEquals("2026-01-07", ok(screen));

		DateTime cancelled = open("date");
		click(cancelled, R.id.btn_cancel);
		assertTrue(cancelled.isFinishing());
		// Cancel finishes the screen without setting any result intent.
		assertNull(shadowOf(cancelled).getResultIntent());
	}

	@Test
	public void typeChoosesThePickersAndTheClock() {
		DateTime time = open("time");
		assertEquals(View.GONE, time.layout_date_picker.getVisibility());
		assertTrue(time.time_picker.is24HourView());
		time.time_picker.setCurrentHour(9);
		time.time_picker.setCurrentMinute(5);
		// The time type does not pad its fields, so hour 9 and minute 5 come back as "9:5".
		assertEquals("9:5", ok(time));

		// "timezh" shows a 12-hour clock and returns the date and the time joined by a space.
		// Month 11 is December, so the result is "2026-12-17 21:30".
		DateTime zh = open("timezh");
		assertFalse(zh.time_picker.is24HourView());
		zh.date_picker.updateDate(2026, 11, 17);
		zh.time_picker.setCurrentHour(21);
		zh.time_picker.setCurrentMinute(30);
		assertEquals("2026-12-17 21:30", ok(zh));

		// "datetime" keeps both picker layouts visible and uses a 24-hour clock.
		DateTime other = open("datetime");
		assertEquals(View.VISIBLE, other.layout_date_picker.getVisibility());
		assertEquals(View.VISIBLE, other.layout_time_picker.getVisibility());
		assertTrue(other.time_picker.is24HourView());
	}
}
