/*
 * Month-and-year picker built on the platform date dialog. It starts on day 1, tracks the year and
 * month the user scrolls to, and shows them as the title. After showing, it hides the third child
 * of the picker's field row.
 */
package com.student.base.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

public class MonthPickerDialog extends DatePickerDialog  {
	
	int year,month;
	public MonthPickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear) {
		super(context, callBack, year, monthOfYear, 1);
		this.year = year;
		this.month = monthOfYear;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		this.year = year;
		this.month = month;
		// Month is 0-based as in the platform picker, so month 2 is shown as 3月 after the year.
		setTitle(year + "年" +(month+1) + "月");
	}

	/**
	 * Depth-first search of the view tree, returning the first DatePicker found, or null when
	 * there is none or the group is null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
	@Override
    public void show() {
        super.show(); 
        DatePicker dp = findDatePicker((ViewGroup) getWindow().getDecorView());
        if (dp != null) {
            // The major number of the release is parsed. From 4 on, the code goes one level deeper
            // before hiding the third child.
            if(Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0])<4)
                ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            else
                ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
        // Title is rebuilt from the stored year and month, which the constructor sets and
        // onDateChanged keeps current.
        setTitle(year + "年" + (month+1) + "月");
    }

}
