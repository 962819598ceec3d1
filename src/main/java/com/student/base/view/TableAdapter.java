/*
 * Defines what a table view needs from its data source: row and column counts, a view for each
 * cell that can reuse convertView, column widths, row heights, view types and data-change
 * observers.
 */
package com.student.base.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {

	public int IGNORE_ITEM_VIEW_TYPE = -1;
	public int getColumnCount();
	public int getRowCount();
	public View getView(int row, int column, View convertView, ViewGroup parent);
	public int getWidth(int column);
	public int getHeight(int row);
	public int getItemViewType(int row, int column);
	public int getViewTypeCount();
	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);

}
