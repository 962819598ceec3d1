/*
 * Year-only picker on the platform date dialog, started at month index 1, day 1 of the given year.
 * It tracks the year the user picks and shows it as the title. After showing, it hides the second
 * and third children of the picker's field row, leaving one field.
 */
package com.student.base.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

public class YearPickerDialog extends DatePickerDialog  {
	
	int year;
	public YearPickerDialog(Context context, OnDateSetListener callBack,
			int year) {
		super(context, callBack, year, 1, 1);
		this.year = year;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		this.year = year;
		setTitle(year + "年");
	}

	/**
	 * Depth-first search returning the first DatePicker in the view tree, or null when there is
	 * none or the group is null.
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
        	String OsVersion = Build.VERSION.RELEASE;
            // The release's major number picks the layout depth: 4.0.3 splits to 4 and takes the
            // deeper path through the picker's first child's first child. Anything below 4 uses
            // the first child directly.
            if(Integer.parseInt(OsVersion.split("\\.")[0])<4){
                ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            }
            else{
                ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            }
           
        }
        // Title is rebuilt from the stored year, set by the constructor or the last onDateChanged.
        setTitle(year + "年");
    }

}
