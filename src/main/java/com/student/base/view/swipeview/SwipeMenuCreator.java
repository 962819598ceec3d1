package com.student.base.view.swipeview;

/**
 * ListView create menu.
 * 
 */
public interface SwipeMenuCreator {
	
	/**
	 * Fills the given SwipeMenu with its items.
	 */
	void create(SwipeMenu menu);
	
}
