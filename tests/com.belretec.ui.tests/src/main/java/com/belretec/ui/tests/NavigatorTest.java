/*
 * Tests how WRActionProvider tracks the active project viewer and sets its selection, how the
 * provider forwards menus and action bars to its WRActionGroup, how a group's actions are bound to
 * commands until disposal, and how WRDecoratingLabelProvider chains extra decorators. One
 * workspace project and one opened Project Explorer are static state shared by all tests: they are
 * made once before the tests and the project is deleted afterwards. The test that closes the
 * explorer opens a new one and stores it back in fExplorer, so tests that run after it, in
 * whatever order, still find a live view.
 */
package com.belretec.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.ui.navigator.actions.WRActionGroup;
import com.belretec.ui.navigator.actions.WRActionProvider;
import com.belretec.ui.navigator.content.WRDecoratingLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 16 and 17: the navigator action provider and the decorating label provider. */
public class NavigatorTest {

	private static IProject fProject;
	private static CommonNavigator fExplorer;

	@BeforeAll
	public static void openProjectExplorerWithAProject() throws Exception {
		// The src folder gives the project a child element in the explorer's tree.
		fProject = ResourcesPlugin.getWorkspace().getRoot().getProject("navigatorProject");
		fProject.create(null);
		fProject.open(null);
		fProject.getFolder("src").create(true, true, null);
		fExplorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER);
		// Lets the workbench finish showing the view before any test looks at it.
		TestSupport.spin(500);
	}

	@AfterAll
	public static void deleteProject() throws Exception {
		fProject.delete(true, null);
	}

	@Test
	public void theOpenedProjectExplorerIsTheActiveViewerAndTakesTheSelection() {
		assertTrue(WRActionProvider.isActiveViewer(fExplorer));
		assertSame(fExplorer, WRActionProvider.getActiveViewer());

		// With the flag true the project is both selected and expanded in the explorer.
		WRActionProvider.setProjectViewerSelection(new StructuredSelection(fProject), true);
		assertEquals(fProject, fExplorer.getCommonViewer().getStructuredSelection().getFirstElement());
		assertTrue(fExplorer.getCommonViewer().getExpandedState(fProject));
		WRActionProvider.refreshProjectViewers();
	}

	@Test
	public void aClosedNavigatorIsNoLongerTheActiveViewer() throws Exception {
		CommonNavigator closed = fExplorer;
		// Once hidden, the navigator must no longer be reported as active, and setting a selection
		// with no explorer open must still return normally.
		closed.getSite().getPage().hideView(closed);
		assertNotSame(closed, WRActionProvider.getActiveViewer());
		WRActionProvider.setProjectViewerSelection(new StructuredSelection(fProject), false);

		// A new explorer replaces the closed one in the shared field so the other tests keep a
		// usable view.
		fExplorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER);
		TestSupport.spin(500);
		assertSame(fExplorer, WRActionProvider.getActiveViewer());
	}

	/**
	 * Puts the menus handed to fillContextMenu and the selections from selection-change events
	 * into one list, so a test can check what the group received and in which order; register
	 * makes the inherited handler registration callable from a test.
	 */
	static class TestGroup extends WRActionGroup {
		List<Object> fEvents = new ArrayList<>();

		TestGroup(IViewPart part) {
			super(part);
			addSelectionChangedListener(event -> fEvents.add(event.getSelection()));
		}

		@Override
		public void fillContextMenu(IMenuManager menu) {
			fEvents.add(menu);
		}

		void register(IAction action) {
			registerWithHandlerService(action);
		}
	}

	@Test
	public void theProviderForwardsMenusAndActionBarsToItsGroup() {
		WRActionProvider provider = new WRActionProvider();
		TestGroup group = new TestGroup(fExplorer);
		provider.setGroup(group);
		MenuManager menu = new MenuManager();
		provider.fillContextMenu(menu);
		StructuredSelection selection = new StructuredSelection(fProject);
		provider.setContext(new ActionContext(selection));
		provider.updateActionBars();
		// The menu arrives first, then setContext followed by updateActionBars delivers the
		// context's selection as a selection change.
		assertEquals(List.of(menu, selection), group.fEvents);
	}

	@Test
	public void aRegisteredActionIsHandledUntilTheGroupIsDisposed() throws Exception {
		TestGroup group = new TestGroup(fExplorer);
		int[] runs = { 0 };
		IAction action = new Action() {
			@Override
			public void run() {
				runs[0]++;
			}
		};
		// The handler is found by the action's definition id; activating the explorer first puts
		// its site's handlers in effect, so executing the command runs the action once.
		action.setActionDefinitionId("com.belretec.ui.tests.groupCommand");
		group.register(action);
		fExplorer.getSite().getPage().activate(fExplorer);
		IHandlerService handlers = fExplorer.getSite().getService(IHandlerService.class);
		handlers.executeCommand("com.belretec.ui.tests.groupCommand", null);
		assertEquals(1, runs[0]);
		// Disposing the group takes its handler away, so the same command is then not handled.
		group.dispose();
		assertThrows(NotHandledException.class, () -> handlers.executeCommand("com.belretec.ui.tests.groupCommand", null));
	}

	/**
	 * Appends a fixed suffix to the text, returns null when the suffix is null, decorates no
	 * image, and records whether dispose was called.
	 */
	static class Suffix extends BaseLabelProvider implements ILabelDecorator {
		final String fSuffix;
		boolean fDisposed;

		Suffix(String suffix) {
			fSuffix = suffix;
		}

		public Image decorateImage(Image image, Object element) {
			return null;
		}

		public String decorateText(String text, Object element) {
			return fSuffix == null ? null : text + fSuffix;
		}

		@Override
		public void dispose() {
			fDisposed = true;
		}
	}

	@Test
	public void extraDecoratorsApplyInOrderAndANullResultKeepsThePreviousOne() {
		WRDecoratingLabelProvider provider = new WRDecoratingLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return "a";
			}
		}, new Suffix(" [primary]"));
		Suffix x = new Suffix(" [x]");
		Suffix y = new Suffix(" [y]");
		provider.addDecorator(x);
		// Of the extra decorators the null one leaves the previous text in place and the second x
		// is not added again, giving "a [primary] [x] [y]" and 4 decorators counting the primary.
		provider.addDecorator(new Suffix(null));
		provider.addDecorator(y);
		provider.addDecorator(x);
		assertEquals("a [primary] [x] [y]", provider.getText(fProject));
		assertEquals(4, provider.getAllLabelDecorators().length);
		// Disposing the provider disposes the extra decorators too.
		provider.dispose();
		assertTrue(x.fDisposed && y.fDisposed);
	}
}
