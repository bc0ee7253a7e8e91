package com.belretec.ui.util;

/**
 * Container of tabs that can be navigated by name
 * 
 */
public interface ITabContainer {

	/**
	 * Given a name of a tab, this method will allow for the navigation of the tabs
	 * 
	 * @param name tab name to navigate to
	 */
	public void navigateTo(String name);

	/**
	 * Returns the number of tabs in the container
	 * 
	 * @return number of tabs in the container
	 */
	public int getItemCount();
}
