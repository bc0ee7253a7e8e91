package com.belretec.ui.navigator.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Action group tied to one view part. It tracks selection listeners and handler activations, and
 * dispose undoes both.
 */
public abstract class WRActionGroup extends ActionGroup {
	
	private final IViewPart fViewPart;
	private ListenerList fSelectionListeners;
	
	/** The activated handler activations */
	private List<IHandlerActivation> fHandlerActivations;

	/**
	 * Creates the <code>WRActionGroup</code>.
	 * 
	 * @param viewPart
	 * 		The view part that contains the actions of this group.
	 */
	public WRActionGroup(IViewPart viewPart) {
		fViewPart= viewPart;
		// IDENTITY mode compares listeners with ==, so a listener added twice is kept once, while
		// equal but distinct listeners are both kept.
		fSelectionListeners= new ListenerList(ListenerList.IDENTITY);
		fHandlerActivations= new ArrayList<IHandlerActivation>();
	}
	
	/*
	 * @see ActionGroup#dispose
	 */
	public void dispose() {
	    // Handlers are deactivated through the same site service that activated them, before the
	    // list is dropped.
	    IHandlerService handlerService = getSite().getService(IHandlerService.class);
	    handlerService.deactivateHandlers(fHandlerActivations);
	    // After dispose these fields are null, so the null checks make later add, register and
	    // update calls do nothing.
	    fHandlerActivations = null;
		fSelectionListeners.clear();
		fSelectionListeners = null;
		super.dispose();
	}
	
	/**
	 * Get the view part that contains this action group.
	 * @return the view part that contains this action group
	 */
	protected IViewPart getViewPart() {
		return fViewPart;
	}
	
	/**
	 * Returns the part's site.
	 * 
	 * @return the part's site
	 */
	public IWorkbenchPartSite getSite() {
		return fViewPart.getSite();
	}

	/**
	 * Returns this groups selection changed listener list
	 * 
	 * @return the selection changed listeners
	 */
	protected ListenerList getSelectionChangedListeners() {
		return fSelectionListeners;
	}

	/**
	 * Adds a selection changed listener to be notified on selection changed events.
	 * 
	 * @param listener the selection listener to add
	 */
	protected void addSelectionChangedListener(ISelectionChangedListener listener) {
		if(fSelectionListeners != null) {
			fSelectionListeners.add(listener);
		}
	}
	
	/**
	 * Notifies the given listener of the selection in the current context, if any.
	 * 
	 * @param listener the listener to notify
	 */
	protected void updateSelection(ISelectionChangedListener listener) {
		ActionContext context = getContext();
		if(context != null) {
			ISelection selection = context.getSelection();
			// The event's source is the site's selection provider, but the selection itself comes
			// from the current context.
			SelectionChangedEvent event = new SelectionChangedEvent(getSite().getSelectionProvider(), selection);
			listener.selectionChanged(event);
		}
	}

	/**
	 * Registers the specified action as an active handler with the site.
	 * This allows the action to be invoked using a keyboard binding.
	 *
	 * @param action the action
	 */
	protected void registerWithHandlerService(IAction action) {
		if (fHandlerActivations != null) {
	        IHandlerService handlerService = getSite().getService(IHandlerService.class);
			// The action is bound to the command named by its definition id. The activation is
			// kept so dispose can deactivate it.
			fHandlerActivations.add(handlerService.activateHandler(action.getActionDefinitionId(), new ActionHandler(action)));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fillContextMenu(IMenuManager menu) {}

	/**
	 * {@inheritDoc}
	 */
	public void fillActionBars(IActionBars actionBars) {}

	/**
	 * {@inheritDoc}
	 */
	public void updateActionBars() {

		ActionContext context = getContext();
		if(context != null && fSelectionListeners != null) {
			ISelection selection = context.getSelection();
			SelectionChangedEvent event = new SelectionChangedEvent(getSite()
					.getSelectionProvider(), selection);
			// getListeners returns a copy, so a listener may add or remove listeners while being
			// notified.
			Object[] listeners = fSelectionListeners.getListeners();
			for (int i= 0; i < listeners.length; i++) {
				ISelectionChangedListener listener= (ISelectionChangedListener) listeners[i];
				listener.selectionChanged(event);
			}
		}
	}
}
