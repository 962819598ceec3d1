/*
 * Opens DateUtil's month and year picker dialogs on a bare activity. It checks that each dialog's
 * title shows the date string it was given, read as a year and a month ("202606") or as a year
 * alone ("2025").
 */
package com.student.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.student.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DateUtilTest extends AppTestBase {

	/** The month and year pickers open on this release (15) with the chosen date in their titles. */
	@Test
	public void monthAndYearPickersOpenOnTheChosenDate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView tv = new TextView(activity);
		DateUtil.showMonthPickerDialog(activity, tv, "202606");
		assertEquals("2026年6月", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		DateUtil.showYearPickerDialog(activity, tv, "2025");
		assertEquals("2025年", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
