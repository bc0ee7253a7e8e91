package com.belretec.ui.jface;

import com.belretec.ui.activator.UIPlugin;

/**
 * Keeps the answers the user chose to remember ("do not show again", "remember my decision") in a
 * section of the UI plug-in's dialog settings.
 */
public class WROptionalMessageDialog {

	private static final String SETTINGS_SECTION = "WROptionalMessageDialog"; //$NON-NLS-1$

	/**
	 * Forgets every remembered answer.
	 */
	public static void clearAllRememberedStates() {
		// a new section replaces the one of the same name
		UIPlugin.getDefault().getDialogSettings().addNewSection(SETTINGS_SECTION);
	}
}
