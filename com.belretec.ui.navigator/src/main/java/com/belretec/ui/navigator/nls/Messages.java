/*
 * Holds localized message strings, which NLS fills when the class loads by matching each public
 * static String field name to a key in the bundle.
 */
package com.belretec.ui.navigator.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.belretec.ui.nls.Messages"; //$NON-NLS-1$

    public static String AbstractImageRegistry_error_malformedImage;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
