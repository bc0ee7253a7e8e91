package com.belretec.ui.internal.preferences;

/**
 * Preference key constants internally used by workbench plug-ins
 * 
 * 
 */
public interface IPreferenceKeys {

    // Preference for WRSHELL autolaunch
    public static final String PREF_WRSHELL_AUTO_LAUNCH = "wrshell.autolaunch.enable"; //$NON-NLS-1$
}
