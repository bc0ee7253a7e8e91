/*
 * Registers the default for the shell auto-launch preference. It sets the value to true in the
 * default-scope node for com.belretec.ui and then flushes that node.
 */
package com.belretec.ui.internal.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class PreferencesInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IEclipsePreferences store = DefaultScope.INSTANCE.getNode("com.belretec.ui"); //$NON-NLS-1$
        store.putBoolean(IPreferenceKeys.PREF_WRSHELL_AUTO_LAUNCH, true);

        try {
            // A failed flush is swallowed, and the default set above stays in the in-memory node.
            store.flush();
        } catch (BackingStoreException ex) {
            // If we can't store the preference, no big deal
        }
    }

}
