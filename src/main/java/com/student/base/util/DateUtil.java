/*
 * Formats the current time in several patterns, turns two timestamps into a relative label, steps
 * compact day and month strings, and opens date, month, year and time pickers that write the
 * chosen value into a TextView or Button. Each picker parses its starting value from the same
 * compact form its listener writes (yyyyMMdd, yyyyMM, yyyy or HH:mm), so a field's own text can be
 * passed back as the next default; empty or unparseable input falls back to the current time. The
 * two static formatters are shared by every call to addDay and addMonth.
 */
package com.student.base.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.student.base.dialog.MonthPickerDialog;
import com.student.base.dialog.YearPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	/**
	 * Output format of addDay, which reads its input in a different, separated form.
	 */
	private static SimpleDateFormat dayF = new SimpleDateFormat("yyyyMMdd");

	private static SimpleDateFormat monF = new SimpleDateFormat("yyyyMM");

	public static String now() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}
	public static String nowTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	/**
	 * Returns "" when either string fails to parse, when compareTime is later than nowTime, or
	 * when they differ by under one second.
	 */
	public static String getTimeCompare(String nowTime,
			String compareTime) {
		String result = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date now = df.parse(nowTime);
			Date date = df.parse(compareTime);
			long diff = now.getTime() - date.getTime();

			// Splits the millisecond gap into whole days plus leftover hours, minutes and seconds:
			// a gap of 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff / (60 * 60 * 1000) - day * 24);
			long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long seconds = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			// Only the largest non-zero unit is shown, so the example above reads 1天前.
			if (day > 0) {
				// Years and months are approximated as 365 and 30 days: 45 days gives 1个月前 and 400
				// days gives 1年前.
				long years = day / 365;
				long months = day / 30;
				if (years > 0) {
					result = years + "年前";
				} else if (months > 0) {
					result = months + "个月前";
				} else {
					result = day + "天前";
				}
			} else if (hour > 0) {
				result = hour + "小时前";
			} else if (min > 0) {
				result = min + "分钟前";
			} else if (seconds > 0) {
				result = "刚刚";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String nowMonth() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMM");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	/**
	 * 返回true，25-31，返回false,01-24
	 */
	public static boolean getNowDayType() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		boolean flag = true;
		if (day >= 25) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Expects separators at indexes 4 and 7 (yyyy-MM-dd) but returns compact yyyyMMdd, so a result
	 * must go through formatDayString before being passed back in.
	 */
	public static String addDay(String date, int i) {
		GregorianCalendar gCal = new GregorianCalendar(Integer.parseInt(date
				.substring(0, 4)),
				Integer.parseInt(date.substring(5, 7)) - 1, Integer
						.parseInt(date.substring(8, 10)));
		// The calendar carries overflow, so day 31 plus one lands on day 1 of the next month, and
		// in December on the next year.
		gCal.add(GregorianCalendar.DAY_OF_MONTH, i);
		return dayF.format(gCal.getTime());
	}

	/**
	 * Needs at least eight characters; inserts dashes into a yyyyMMdd string, giving the form
	 * addDay reads.
	 */
	public static String formatDayString(String dayDate_id) {
		return dayDate_id.substring(0, 4) + "-" + dayDate_id.substring(4, 6)
				+ "-" + dayDate_id.substring(6, 8);
	}

	/**
	 * The month is parsed without subtracting one and the day is 0, so the calendar starts on the
	 * last day of the given month: "03" becomes zero-based April, day 0, which resolves to the
	 * last day of March; adding i months and formatting as yyyyMM then gives the target month.
	 */
	public static String addMonth(String date, int i) {
		GregorianCalendar gCal = new GregorianCalendar(Integer.parseInt(date
				.substring(0, 4)), Integer.parseInt(date.substring(4, 6)), 0);
		gCal.add(GregorianCalendar.MONTH, i);
		return monF.format(gCal.getTime());
	}

	public static String formatMonthString(String dayDate_id) {
		return dayDate_id.substring(0, 4) + "-" + dayDate_id.substring(4, 6)
				+ "-01";
	}

	// 定义日期显示框
	public static void showDatePickerDialog(final Context context,
			final TextView tv, String Date) {
		// 设置默认显示
		int year, month, day;
		// Expects yyyyMMdd; the month is shifted down by one because DatePickerDialog counts
		// months from zero, and the day is taken from index 6 to the end.
		if (Date == null || Date.equals("")) {
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DATE);
		} else {
			try {
				year = Integer.valueOf(Date.substring(0, 4));
				month = Integer.valueOf(Date.substring(4, 6)) - 1;
				day = Integer.valueOf(Date.substring(6));
			} catch (NumberFormatException e) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DATE);
			}

		}
		final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Month and day are padded to two digits, so monthOfYear 0 and dayOfMonth 5 write
				// the year followed by "0105".
				String setDateString = year + ""
						+ (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1)
								: (monthOfYear + 1))
						+ (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
				tv.setText(setDateString);
			}
		};
		new DatePickerDialog(context, datePickerListener, year, month, day)
				.show();
	}

	// 定义日期显示框
	public static void showMonthPickerDialog(final Context context,
			final TextView tv, String Date) {
		// 设置默认显示
		int year, month;
		if (Date == null || Date.equals("")) {
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
		} else {
			try {
				year = Integer.valueOf(Date.substring(0, 4));
				// Everything after the four-digit year is read as the month, so the input should
				// be exactly yyyyMM.
				month = Integer.valueOf(Date.substring(4)) - 1;
			} catch (NumberFormatException e) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
			}

		}
		final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String setDateString = year + ""
						+ (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1)
								: (monthOfYear + 1));
				tv.setText(setDateString);
			}
		};
		new MonthPickerDialog(context, datePickerListener, year, month).show();
	}

	// 定义日期显示框
	public static void showYearPickerDialog(final Context context,
			final TextView tv, String Date) {
		// 设置默认显示
		int year;
		if (Date == null || Date.equals("")) {
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
		} else {
			try {
				year = Integer.valueOf(Date.substring(0, 4));
			} catch (NumberFormatException e) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
			}

		}
		final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only the year is written; the month and day supplied to the listener are
				// ignored.
				String setDateString = year + "";
				tv.setText(setDateString);
			}
		};
		new YearPickerDialog(context, datePickerListener, year).show();
	}

	// 定义日期显示框
	public static void showDatePickerDialog(final Context context,
			final Button tv, String Date) {
		// 设置默认显示
		int year, month, day;
		if (Date == null || Date.equals("")) {
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DATE);
		} else {
			try {
				year = Integer.valueOf(Date.substring(0, 4));
				month = Integer.valueOf(Date.substring(4, 6)) - 1;
				day = Integer.valueOf(Date.substring(6));
			} catch (NumberFormatException e) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DATE);
			}

		}
		final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String setDateString = year + ""
						+ (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1)
								: (monthOfYear + 1))
						+ (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
				tv.setText(setDateString);
			}
		};
		new DatePickerDialog(context, datePickerListener, year, month, day)
				.show();
	}

	// 定义日期显示框
	public static void showMonthPickerDialog(final Context context,
			final Button tv, String Date) {
		// 设置默认显示
		int year, month;
		if (Date == null || Date.equals("")) {
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
		} else {
			try {
				year = Integer.valueOf(Date.substring(0, 4));
				month = Integer.valueOf(Date.substring(4)) - 1;
			} catch (NumberFormatException e) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
			}

		}
		final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String setDateString = year + ""
						+ (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1)
								: (monthOfYear + 1));
				tv.setText(setDateString);
			}
		};
		new MonthPickerDialog(context, datePickerListener, year, month).show();
	}

	// 定义日期显示框
	public static void showYearPickerDialog(final Context context,
			final Button tv, String Date) {
		// 设置默认显示
		int year;
		if (Date == null || Date.equals("")) {
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
		} else {
			try {
				year = Integer.valueOf(Date.substring(0, 4));
			} catch (NumberFormatException e) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
			}

		}
		final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String setDateString = year + "";
				tv.setText(setDateString);
			}
		};
		new YearPickerDialog(context, datePickerListener, year).show();
	}

	public static void showTimePickerDialog(Context context, final TextView tv,
			String time) {
		int mHour, mMinute;
		if (time == null || time.equals("")) {
			final Calendar c = Calendar.getInstance();
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
		} else {
			try {
				// Expects "HH:mm"; text without a colon makes strs[1] throw
				// ArrayIndexOutOfBoundsException, which this catch does not handle.
				String[] strs = time.split(":");
				mHour = Integer.parseInt(strs[0]);
				mMinute = Integer.parseInt(strs[1]);
			} catch (NumberFormatException e) {
				final Calendar c = Calendar.getInstance();
				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);
			}
		}

		// 时间选择器对话框
		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Hour and minute are padded to two digits, matching the input form so the text
				// can be parsed again; the dialog below uses the 24-hour clock.
				String setDateString = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":"
						+ (minute < 10 ? "0" + minute : minute);
				tv.setText(setDateString);

			}

		};

		new TimePickerDialog(context, mTimeSetListener, mHour, mMinute, true)
				.show();

	}

	/**
	 * Formats the current moment with the caller's pattern; adding zero days leaves it unchanged,
	 * and an invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
	 */
	public static String dateThisDayString(String type) {

		Calendar calander1 = Calendar.getInstance();
		calander1.add(Calendar.DATE, 0);
		SimpleDateFormat format = new SimpleDateFormat(type);
		String date = format.format(calander1.getTime());
		return date;

	}

	public static String dateString(int num, String type) {

		String date = "";
		// num 0 gives the date two days back and num 1 a date one or two months back; any other
		// num returns "".
		if (num == 0) {
			Calendar calander1 = Calendar.getInstance();
			calander1.add(Calendar.DATE, -2);
			SimpleDateFormat format = new SimpleDateFormat(type);
			date = format.format(calander1.getTime());

			
		} else if (num == 1) {
			Calendar calander = Calendar.getInstance();
			calander.add(Calendar.DATE, 0);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			String dayDate_id = format.format(calander.getTime());
			// The day of month decides the step: day 11 or later goes back one month, day 10 or
			// earlier goes back two.
			if (Integer.valueOf(dayDate_id.substring(6)) > 10) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MONTH, -1);
				SimpleDateFormat f = new SimpleDateFormat(type);
				date = f.format(c.getTime());
			} else {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MONTH, -2);
				SimpleDateFormat f = new SimpleDateFormat(type);
				date = f.format(c.getTime());

			}
		}
		return date;

	}

}
