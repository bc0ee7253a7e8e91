package com.belretec.ui.jface;

import org.eclipse.swt.graphics.Image;
import org.eclipse.jface.resource.ImageRegistry;

/**
 * An image registry whose subclass registers its images in initialize, and which registers
 * further descriptors when their image is first asked for.
 */
public abstract class AbstractImageRegistry extends ImageRegistry {

	/**
	 * Registers the images of the subclass.
	 */
	public abstract void initialize();

	/**
	 * Returns the image under the descriptor's key, registering the descriptor first when the key
	 * is unknown.
	 */
	public Image getSharedImage(AbstractImageDescriptor descriptor) {
		String key = descriptor.getKey();
		if (getDescriptor(key) == null) {
			put(key, descriptor);
		}
		return get(key);
	}
}
