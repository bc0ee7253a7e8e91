package com.belretec.ui.navigator.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Applies the primary decorator through the superclass, then the extra decorators in the order
 * they were added.
 */
public class WRDecoratingLabelProvider extends DecoratingLabelProvider {

	/** List of decorators */
	private List<ILabelDecorator> fDecorators;
	
	/**
	 * Creates a decorating label provider which uses the given
	 * label decorator to decorate the images and text labels
	 * provided by the given label provider.
	 * 
	 * @param provider The label provider to use to get the basic label
	 *  text and image
	 * @param decorator The label decorator to use to decorate
	 *  label text and images. This parameter can be null if
	 *  no decoration is desired
	 */
	public WRDecoratingLabelProvider(ILabelProvider provider, ILabelDecorator decorator) {
		super(provider, decorator);
		// The list is synchronized, but iterating it still needs an explicit lock on fDecorators,
		// as done below.
		fDecorators = Collections.synchronizedList(new ArrayList<ILabelDecorator>());
	}
	
	/**
	 * Add a decorator to the label decorators
	 */
	public void addDecorator(ILabelDecorator decorator) {
		assert decorator != null;
		// Duplicates, compared with equals, are ignored.
		if (!fDecorators.contains(decorator)) {
			fDecorators.add(decorator);
		}
	}
	
	/**
	 * Remove a decorator from the label decorators
	 */
	public void removeDecorator(ILabelDecorator decorator) {
		assert decorator != null;
		if (fDecorators.contains(decorator)) {
			fDecorators.remove(decorator);
		}
	}
	
	/**
	 * Return all of the decorators.
	 * 
	 * @return the list of decorators
	 */
	public ILabelDecorator[] getAllLabelDecorators() {
		final List<ILabelDecorator> resultList = new ArrayList<ILabelDecorator>();
		// The primary decorator comes first, matching the order in which decorators are applied.
		if (getLabelDecorator() != null) {
			resultList.add(getLabelDecorator());
		}
		synchronized (fDecorators) {
			resultList.addAll(fDecorators);
		}
		return resultList.toArray(new ILabelDecorator[resultList.size()]);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// This provider disposes every extra decorator it holds, then forgets them.
		synchronized(fDecorators) {
			final ListIterator<ILabelDecorator> iterator = fDecorators.listIterator();
			while (iterator.hasNext()) {
				final ILabelDecorator decorator = iterator.next();
				if (decorator != null) {
					decorator.dispose();
				}
			}
			fDecorators.clear();
		}
		super.dispose();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Image getImage(Object element) {
		// The superclass result already carries the primary decorator.
		Image image = super.getImage(element);
		if (image != null) {
			final ListIterator<ILabelDecorator> iterator;
			synchronized (fDecorators) {
				iterator = fDecorators.listIterator();
				while (iterator.hasNext()) {
					final ILabelDecorator decorator = iterator.next();
					if (decorator != null) {
						final Image decoratedImage = decorator.decorateImage(image, element);
						// Each decorator receives the previous result. A null result keeps the
						// earlier one: "a" → "a [x]" → null leaves "a [x]".
						if (decoratedImage != null) {
							image = decoratedImage;
						}
					}
				}
			}
		}
		return image;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getText(Object element) {
		String label = super.getText(element);
		if (label != null) {
			final ListIterator<ILabelDecorator> iterator;
			synchronized (fDecorators) {
				iterator = fDecorators.listIterator();
				while (iterator.hasNext()) {
					final ILabelDecorator decorator = iterator.next();
					if(decorator != null) {
						final String decoratedLabel = decorator.decorateText(label, element);
						if(decoratedLabel != null) {
							label = decoratedLabel;
						}
					}
				}
			}
		}
		return label;
	}
}
