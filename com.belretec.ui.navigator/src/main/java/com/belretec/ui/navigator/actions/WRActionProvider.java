package com.belretec.ui.navigator.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Forwards menu and action bar work to an optional WRActionGroup. The static state is shared by
 * all providers: every navigator view passed to init, and which of them is active.
 */
public class WRActionProvider extends CommonActionProvider {
	
	/*
	 * Action group reference
	 */
	private WRActionGroup fGroup;

	/*
	 * List of project viewers
	 */
	protected static final List<CommonNavigator> fProjectViewerList = new ArrayList<CommonNavigator>();
	
	/*
	 * Currently active view
	 */
	private static IWorkbenchPart fActivePart = null;

	/**
	 * Allow for listeners to update the active navigator part
	 * @param currentPart the current part that is now active
	 */
	protected static void setActivePart(final IWorkbenchPart currentPart) {
		fActivePart = currentPart;
	}
	
	/*
	 * Listener to watch view activation
	 */
	private static ActionProviderPartListener fPartListener = new ActionProviderPartListener();

	/**
	 * Listens for part events of CommonNavigator views
	 */
	private static class ActionProviderPartListener implements IPartListener {

		/**
		 * Construct a new blank ActionProviderPartListener
		 */
		public ActionProviderPartListener() {
			super();
		}
	
		/**
		 * {@inheritDoc}
		 */
		public void partActivated(IWorkbenchPart part) {
			// Only navigators that were registered through init can become active.
			if (part instanceof CommonNavigator) {
				if (fProjectViewerList.contains(part)) {
					setActivePart(part);
				}
			}
		}
	
		/**
		 * {@inheritDoc}
		 */
		public void partBroughtToTop(IWorkbenchPart part) {
			// we do not care
		}
	
		/**
		 * {@inheritDoc}
		 */
		public void partClosed(IWorkbenchPart part) {
			if (part instanceof CommonNavigator) {
				if (fProjectViewerList.contains(part)) {
					fProjectViewerList.remove(part);
				}
				// A closed navigator does not stay active; the first one still open takes its place.
				if (fActivePart == part) {
					setActivePart(fProjectViewerList.isEmpty() ? null : fProjectViewerList.get(0));
				}
			}
		}
	
		/**
		 * {@inheritDoc}
		 */
		public void partDeactivated(IWorkbenchPart part) {
			// we do not care
		}
	
		/**
		 * {@inheritDoc}
		 */
		public void partOpened(IWorkbenchPart part) {
			// we do not care
		}
	}
	
	/**
	 * Add a new viewer to the list of loaded views
	 *
	 * @param viewer a handle to the site object for the created viewer
	 */
	private static void addProjectViewer(final ICommonActionExtensionSite viewer) {
		
		assert viewer != null;

		// Assumes the extension site's view site is an ICommonViewerWorkbenchSite; any other kind
		// throws ClassCastException.
		final ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) viewer.getViewSite();
		if (workbenchSite.getPart() != null && workbenchSite.getPart() instanceof IViewPart) {
			final IViewPart viewPart = (IViewPart) workbenchSite.getPart();
			if (viewPart != null) {
				if ((viewPart instanceof CommonNavigator) && !(fProjectViewerList.contains(viewPart))) {
				    fProjectViewerList.add((CommonNavigator)viewPart);
					viewPart.getViewSite().getPage().addPartListener(fPartListener);
					// The first viewer registered becomes active until a part activation replaces
					// it.
					if (fActivePart == null) {
						fActivePart = viewPart;
					}
				}
			}
		}
	}

	/**
	 * Refresh the content and action contributions of all project viewers
	 */
	public static void refreshProjectViewers() {

		final Display display = Display.getDefault();
		if (display == null) {
			return;
		} else if (display.isDisposed()) {
			return;
		}
		
		// On the UI thread the refresh runs at once. From any other thread it is queued with
		// asyncExec, so the caller returns before it has happened.
		if (display.getThread() == Thread.currentThread()) {
			final Iterator<CommonNavigator> itProjectViewers = fProjectViewerList.iterator();
			while(itProjectViewers.hasNext()) {
				final CommonNavigator viewer = itProjectViewers.next();
				// Content is updated before the action bars are refilled, so the contributions
				// match the new content.
				viewer.getNavigatorContentService().update();
				viewer.getNavigatorActionService().fillActionBars(viewer.getViewSite().getActionBars());
			}
		} else {
			display.asyncExec(new Runnable() {
				public void run() {
					final Iterator<CommonNavigator> itProjectViewers = fProjectViewerList.iterator();
					while(itProjectViewers.hasNext()) {
						final CommonNavigator viewer = itProjectViewers.next();
						viewer.getNavigatorContentService().update();
						viewer.getNavigatorActionService().fillActionBars(viewer.getViewSite().getActionBars());
					}
				}
			});
		}
	}

	/**
	 * Check whether the given object is the active viewer
	 *
	 * @param viewer The viewer object we are checking
	 * @return true, if viewer is the active viewer. false, otherwise.
	 */
	public static boolean isActiveViewer(final Object viewer) {
		if (fActivePart != null) {
			// Uses equals, not identity.
			if (fActivePart.equals(viewer) == true) {
			    return true;
			}
		}
		return false;
	}
	
	/**
	 * Query the active view
	 *
	 * @return a handle to the view, if one exists. null, otherwise.
	 */
	public static Object getActiveViewer() {
		if (fActivePart != null) {
			return fActivePart;
		}
		return null;
	}

	/**
	 * Assists in setting of viewer selection
	 * 
	 * @param workingSelection
	 *            to be the currently selected resources in the viewer
	 * @param expandViewer
	 *            true, to expand the tree in the viewer. false, otherwise.
	 */
	public static void setProjectViewerSelection(final IStructuredSelection workingSelection, final boolean expandViewer) {
		
		// Does nothing until some navigator has been registered.
		if (fActivePart == null) {
			return;
		}
		
		 if (fActivePart instanceof CommonNavigator) {
			 final CommonViewer viewer = ((CommonNavigator) fActivePart).getCommonViewer();
			 // true reveals the new selection in the tree.
			 viewer.setSelection(workingSelection, true);
			 if (expandViewer) {
				 final Iterator<?> iterator = workingSelection.iterator();
				 while(iterator.hasNext()) {
					 // Every selected element is expanded, not only the first.
					 viewer.setExpandedState(iterator.next(), true);
				 }
			 }
		 }
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);
		// super.init runs first, so the site is set before the viewer is registered.
		addProjectViewer(aSite);
	}
	
	/**
	 * Returns the action group
	 * 
	 * @return the action group
	 */
	public WRActionGroup getGroup() {
		return fGroup;
	}
	
	/**
	 * Sets the action group.
	 * 
	 * @param group the action group to set
	 */
	public void setGroup(WRActionGroup group) {
		this.fGroup = group;
	}
		
	/**
	 * {@inheritDoc}
	 */
	public void setContext(ActionContext context) {
		super.setContext(context);
		// The group gets the same context, so its updateActionBars sees this selection.
		if (fGroup != null)
			fGroup.setContext(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void fillContextMenu(IMenuManager menuManager) {
		if (fGroup != null) {
			fGroup.fillContextMenu(menuManager);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void fillActionBars(IActionBars actionBars) {
		if (fGroup != null) {
			fGroup.fillActionBars(actionBars);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void updateActionBars() {
		if (fGroup != null) {
			fGroup.updateActionBars();
		}
	}
}
