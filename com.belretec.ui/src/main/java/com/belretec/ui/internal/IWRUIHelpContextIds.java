package com.belretec.ui.internal;

/**
 * Contains help context ids used in the com.belretec.ui bundle.
 */
public interface IWRUIHelpContextIds
{
	/**
	 * Constant defining the prefix for help context id's defined in this
	 * bundle.
	 */
	public static final String PREFIX_UI = "com.belretec.ui."; //$NON-NLS-1$

	/**
	 * Context ID for the Root Preference Page of the Workbench.
	 */
	public static final String ROOT_PREF_PAGE = PREFIX_UI + "ctx_pref_root"; //$NON-NLS-1$
}
