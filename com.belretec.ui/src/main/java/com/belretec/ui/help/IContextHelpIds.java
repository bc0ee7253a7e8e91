package com.belretec.ui.help;

import com.belretec.ui.activator.UIPlugin;

/**
 * WR help context ID definitions.
 */
public interface IContextHelpIds {
	/**
	 * IDs are qualified by the plug-in ID, e.g. "com.belretec.ui.WindhomeSelectionDialog".
	 */
	String PREFIX = UIPlugin.PLUGIN_ID + "."; //$NON-NLS-1$

	String DIALOG_WINDHOME_SELECTION = PREFIX + "WindhomeSelectionDialog"; //$NON-NLS-1$
}
