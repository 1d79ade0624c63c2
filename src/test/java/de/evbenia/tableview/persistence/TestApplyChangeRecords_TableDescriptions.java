/*
 * Checks that change records saved by one instance are applied by a second instance opened earlier
 * on the same repository. setUp creates and saves a fresh repository, then starts two instances on
 * it. Each test changes mgr1, lets the first persistor save and the second one save or wait, and
 * then checks the second instance's content, sections and view names. An over-long view XML is
 * also shown to be refused by the writer.
 */
package de.evbenia.tableview.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.evbenia.core.accessControl.IAdminHistoryDataRecord;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.persistence.repository.RepositoryPersistor;
import de.evbenia.startup.StartUpManager;
import de.evbenia.tableview.Repositories;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.TableDescription;
import de.evbenia.tableview.process.TableDescriptionsManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Change records that one instance saves are applied by another instance that loaded before.
 */
public class TestApplyChangeRecords_TableDescriptions {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StartUpManager first;

	private StartUpManager second;

	private TableDescriptionsManager mgr1;

	private TableDescriptionsManager mgr2;

	@Before
	public void setUp() throws Exception {
		File repo = tmp.newFolder();
		// The first start and stop only create and save an empty repository for both instances to
		// open.
		Repositories.start(repo).stop(); // a new repository, saved
		first = Repositories.start(repo);
		second = Repositories.start(repo);
		mgr1 = Repositories.views(first);
		mgr2 = Repositories.views(second);
	}

	@After
	public void tearDown() {
		// The instances are stopped in reverse order of their start.
		second.stop();
		first.stop();
	}

	private static RepositoryPersistor pers(final StartUpManager startUp) {
		return (RepositoryPersistor) startUp.getEnv().getComponent("RepositoryPersistor");
	}

	/**
	 * Saves the first instance, lets the second apply the record in its own save and checks the second's sections with their
	 * views' names.
	 */
	private void exchange(final String expected) {
		// The order matters: the first save writes the change record, and the second save applies
		// it.
		pers(first).save();
		pers(second).save();
		StringBuilder sb = new StringBuilder();
		for (Object section : mgr2.getSections()) {
			sb.append(section).append('[');
			for (IViewDescription view : mgr2.getAllViews((String) section)) {
				sb.append(view.getName()).append(';');
				// Each view's name must also match the view with the same id in the first
				// instance.
				assertEquals(view.getName(), mgr1.getViewDescription(view.getID()).getName());
			}
			sb.append("] ");
		}
		// The expected text has the form "Section[view;view;] ", with a trailing space after each
		// section.
		assertEquals(expected, sb.toString());
	}

	/**
	 * Test base property change.
	 */
	@Test
	public void testBasePropertyChange() {
		TableDescription desc = (TableDescription) mgr1.getAllViews("Default List").get(0);
		mgr1.load(desc);
		desc.description = "changed";
		// An undo manager of the view type, holding one committed empty transaction, is registered
		// with the view manager before desc is marked dirty.
		UndoManager editor = new UndoManager() {
			@Override
			public int getType() {
				return TableDescriptionsManager.VIEW_TYPE;
			}
		};
		editor.addAndCommitTransaction(new AbstractTransaction() {
		});
		mgr1.registerViewUndoListener(editor);
		mgr1.setDirties(Collections.<IViewDescription>singleton(desc));
		pers(first).save();

		// Here the second instance only waits for change records and does not save itself.
		pers(second).waitForUpdateChangeRecords();
		TableDescription applied = (TableDescription) mgr2.getViewDescription(desc.id);
		assertEquals("changed", applied.description);
		assertEquals("First View", applied.name);
		// The first view's default content has four headlines, which must survive the content
		// exchange.
		assertEquals(4, applied.headlines.size());
		List<IAdminHistoryDataRecord> history = pers(second).getHistoryRecords();
		assertEquals("Layout of view First View changed", history.get(history.size() - 1).toString());
	}

	/**
	 * A view whose XML is too long for a change record entry is reported as not written.
	 */
	@Test
	public void testTooLongViewIsNotWritten() {
		TableDescriptionChangeItem ci = new TableDescriptionChangeItem(TableDescriptionChangeItem.DESC_CONTENT,
				mgr1.getAllViews("Default List").get(0), null);
		// 70000 characters exceed the 65535-byte limit of DataOutputStream.writeUTF, so the writer
		// reports the item as not written.
		ci.xml = new String(new char[70000]).replace('\0', 'x');
		assertFalse(mgr1.saver.writeChangeItem(ci, new DataOutputStream(new ByteArrayOutputStream())));
	}

	@Test
	public void testSectionChanges() {
		mgr1.renameSection(mgr1.newSection(), "S1");
		mgr1.newTableDescription("S1");
		exchange("Default List[First View;] S1[New View;] ");
		mgr1.moveSection("S1", "Default List", false);
		exchange("S1[New View;] Default List[First View;] ");
		mgr1.renameSection("S1", "S2");
		exchange("S2[New View;] Default List[First View;] ");
		mgr1.deleteSection("S2");
		// After S2 is deleted, its view ends up after First View in Default List.
		exchange("Default List[First View;New View;] "); // the applying instance appends the views
	}

	@Test
	public void testViewChanges() {
		TableDescription view = mgr1.newTableDescription("Default List");
		mgr1.renameTableDescription(view, "V");
		exchange("Default List[V;First View;] ");
		mgr1.moveExplorerEntries(new java.util.ArrayList<IViewDescription>(Collections.singletonList(view)), mgr1.newSection());
		exchange("Default List[First View;] New List[V;] ");
		// With true, the view ends up after First View, as the expected string shows.
		mgr1.moveExplorerEntries(Collections.<IViewDescription>singletonList(view), mgr1.getAllViews("Default List").get(0), true);
		mgr1.renameTableDescription(view, "W");
		exchange("Default List[First View;W;] ");
		mgr1.deleteViewDescriptions(Collections.<IViewDescription>singletonList(view));
		exchange("Default List[First View;] ");
	}

	/**
	 * The move of B to index 1 of "Stock" is applied although A, which stood before it, was deleted.
	 */
	@Test
	public void testMoveBehindDeletedView() {
		// A and B are created from an existing view and moved together into "Stock". Then A is
		// deleted and B is renamed.
		TableDescription a = mgr1.newTableDescription(mgr1.getAllViews("Default List").get(0));
		TableDescription b = mgr1.newTableDescription(a);
		String stock = mgr1.newSection();
		mgr1.renameSection(stock, "Stock");
		mgr1.moveExplorerEntries(new java.util.ArrayList<IViewDescription>(java.util.Arrays.<IViewDescription>asList(a, b)), "Stock");
		mgr1.deleteViewDescriptions(Collections.<IViewDescription>singletonList(a));
		mgr1.renameTableDescription(b, "B");
		// Only B remains in Stock, so the move that placed B at index 1 was applied without A.
		exchange("Default List[First View;] Stock[B;] ");
	}
}
