/*
 * Drives TableDescriptionsManager on a newly started repository whose only section, "Default
 * List", holds "First View". Most operations go through checkWithUndoAndRedo, which compares a
 * one-line text of all sections and view names after the operation, after an undo through
 * UndoService and after a redo. The undo manager is activated in setUp before any operation runs.
 */
package de.evbenia.tableview.process;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.explorer.IViewExplorerEvents;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.UndoService;
import de.evbenia.startup.StartUpManager;
import de.evbenia.tableview.Repositories;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.TableDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The view explorer's operations on a new repository, each checked after the operation, after undo and after redo.
 */
public class TableDescriptionsManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StartUpManager startUp;

	private TableDescriptionsManager mgr;

	private TableDescription first;

	@Before
	public void setUp() throws Exception {
		startUp = Repositories.start(tmp.newFolder());
		mgr = Repositories.views(startUp);
		mgr.activateUndoManager();
		first = (TableDescription) mgr.getAllViews("Default List").get(0);
	}

	@After
	public void tearDown() {
		// Removes the veto listener that testRenameSection registers with this test instance as
		// owner.
		Notifier.removeListener(this);
		startUp.stop();
	}

	/**
	 * @return the sections with their views' names
	 */
	private String layout() {
		StringBuilder sb = new StringBuilder();
		for (Object section : mgr.getSections()) {
			List<String> names = new ArrayList<>();
			for (IViewDescription view : mgr.getAllViews((String) section)) {
				names.add(view.getName());
			}
			// Example: sections Default List and A give "Default List[First View] A[]", with a
			// space only between sections.
			sb.append(sb.length() > 0 ? " " : "").append(section).append(names);
		}
		return sb.toString();
	}

	/**
	 * Runs the operation and checks the layout after it, after undo and after redo.
	 */
	private void checkWithUndoAndRedo(final String expected, final Runnable op) {
		// Taken before the operation, as the text that the undo must restore.
		String before = layout();
		op.run();
		assertEquals(expected, layout());
		UndoService.getDefault().undo();
		assertEquals(before, layout());
		UndoService.getDefault().redo();
		assertEquals(expected, layout());
	}

	/**
	 * A section named here that does not exist yet is created, as section A in
	 * testMoveAndDeleteViews shows.
	 */
	private TableDescription view(final String section, final String name) {
		TableDescription desc = mgr.newTableDescription(section);
		mgr.renameTableDescription(desc, name);
		return desc;
	}

	@Test
	public void testNewSection() {
		assertEquals("Default List[First View]", layout());
		// newSection() appends "New List" at the end.
		checkWithUndoAndRedo("Default List[First View] New List[]", () -> mgr.newSection());
		mgr.renameSection("New List", "B");
		// The rename freed the name, so newSection with a section name inserts "New List" right
		// after that section.
		checkWithUndoAndRedo("Default List[First View] New List[] B[]", () -> mgr.newSection("Default List"));
		// "New List" is taken, so the new section becomes "New List 2", placed after New List.
		checkWithUndoAndRedo("Default List[First View] New List[] New List 2[] B[]", () -> mgr.newSection("New List"));
	}

	@Test
	public void testChangeWithoutKeyHasEmptyText() {
		assertEquals("", new TableDescriptionChangeEvent(null, mgr).toString());
	}

	@Test
	public void testRenameSection() {
		checkWithUndoAndRedo("Main[First View]", () -> mgr.renameSection("Default List", "Main"));
		view("Main", "Hidden");
		Notifier.addListener(new Listener(this, IViewExplorerEvents.ABOUT_TO_SHOW_VIEW, 0) {
			@Override
			public void handleEvent(final Notifier.Notification event) {
				// Clearing doit vetoes showing any view named Hidden.
				event.doit = !"Hidden".equals(((IViewDescription) event.data).getName());
			}
		});
		// The vetoed view stays in a section that keeps the old name Main, while the other view
		// moves to the new section Other.
		checkWithUndoAndRedo("Main[Hidden] Other[First View]", () -> mgr.renameSection("Main", "Other"));
	}

	@Test
	public void testMoveSection() {
		mgr.addSection("A");
		mgr.addSection("B");
		// Starting from Default List, A, B, false places B before Default List.
		checkWithUndoAndRedo("B[] Default List[First View] A[]", () -> mgr.moveSection("B", "Default List", false));
		// A null target moves the section to the end.
		checkWithUndoAndRedo("Default List[First View] A[] B[]", () -> mgr.moveSection("B", null, false));
		// true places Default List after A.
		checkWithUndoAndRedo("A[] Default List[First View] B[]", () -> mgr.moveSection("Default List", "A", true));
		checkWithUndoAndRedo("Default List[First View] A[] B[]", () -> mgr.moveSection("A", "B", false));
	}

	@Test
	public void testDeleteSection() {
		mgr.addSection("Empty");
		checkWithUndoAndRedo("Default List[First View]", () -> mgr.deleteSection("Empty"));
		view("A", "V1");
		view("A", "V2");
		// Deleting a non-empty section moves its views, V2 then V1, ahead of the views of Default
		// List.
		checkWithUndoAndRedo("Default List[V2, V1, First View]", () -> mgr.deleteSection("A"));
		mgr.deleteSection("Default List"); // a non-empty default section stays
		assertEquals("Default List[V2, V1, First View]", layout());
	}

	@Test
	public void testNewAndRenameView() {
		mgr.addSection("A");
		// A new view is named New View.
		checkWithUndoAndRedo("Default List[First View] A[New View]", () -> mgr.newTableDescription("A"));
		// Given a view, the new view is placed after it in that view's section.
		checkWithUndoAndRedo("Default List[First View, New View] A[New View]", () -> mgr.newTableDescription(first));
		checkWithUndoAndRedo("Default List[Renamed, New View] A[New View]", () -> mgr.renameTableDescription(first, "Renamed"));
	}

	@Test
	public void testMoveAndDeleteViews() {
		// New views are inserted at the front of a section, so V1 comes before First View.
		TableDescription v1 = view("Default List", "V1");
		TableDescription v2 = view("A", "V2");
		assertEquals("Default List[V1, First View] A[V2]", layout());
		// Moved entries go, in list order, in front of what the target section already holds.
		checkWithUndoAndRedo("Default List[] A[V1, First View, V2]", () -> mgr.moveExplorerEntries(new ArrayList<>(Arrays.asList(v1, first)), "A"));
		// true places V2 and V1 after First View, in list order.
		checkWithUndoAndRedo("Default List[] A[First View, V2, V1]", () -> mgr.moveExplorerEntries(Arrays.asList(v2, v1), first, true));
		checkWithUndoAndRedo("Default List[] A[First View]", () -> mgr.deleteViewDescriptions(Arrays.asList(v1, v2)));
	}
}
