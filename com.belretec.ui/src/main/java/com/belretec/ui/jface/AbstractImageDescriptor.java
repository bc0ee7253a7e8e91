package com.belretec.ui.jface;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An image descriptor that knows the key of its image in an image registry.
 */
public abstract class AbstractImageDescriptor extends ImageDescriptor {

	public abstract String getKey();
}
