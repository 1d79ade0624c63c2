/*
 * Runs the whole program on a temporary repository folder, stops it so the repository is saved,
 * then starts it again on the same folder to check what was written. The cases are the sample view
 * and its admin history surviving a restart, a change record that cannot be written and is written
 * on the next save, and a deleted view leaving no empty section behind. The notifier is static, so
 * any listener a test adds is removed again before the test ends.
 */
package de.evbenia.tableview.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.accessControl.IAdminHistoryDataRecord;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.persistence.repository.IDataLoader;
import de.evbenia.persistence.repository.RepositoryPersistor;
import de.evbenia.startup.StartUpManager;
import de.evbenia.tableview.Repositories;
import de.evbenia.tableview.entities.ColumnDescription;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.TableDescription;
import de.evbenia.tableview.process.TableDescriptionsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new repository is saved on stop and loaded again, with its history.
 */
public class RepositoryPersistorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testNewRepositoryIsSavedAndLoaded() throws Exception {
		File repo = tmp.newFolder();
		// The empty folder gets only the sample model, so the load finds no section file; the test
		// expects a "Default List" section holding "First View".
		StartUpManager startUp = Repositories.start(repo);
		TableDescription desc = (TableDescription) Repositories.views(startUp).getAllViews("Default List").get(0);
		assertEquals("First View", desc.name);
		assertEquals("Customer", desc.rootLine.path);
		assertEquals(4, desc.headlines.size());
		for (ColumnDescription column : desc.columns.get(0).columns) {
			assertTrue(column.isEditEnabled);
		}
		// `stop` saves, which has to write the view's own file.
		startUp.stop();
		assertTrue(new File(repo, desc.getFileName()).exists());
		// A view file that belongs to no section; after the restart the test expects it to have
		// been deleted.
		Files.write(new File(repo, "9999.view").toPath(), "<tableDescription/>".getBytes());

		// The listener is registered before the restart so that the ALL_VIEWS_LOADED event cannot
		// be missed.
		final CountDownLatch loaded = new CountDownLatch(1);
		Notifier.addListener(new Listener(this, IDataLoader.ALL_VIEWS_LOADED, 0) {
			@Override
			public void handleEvent(final Notifier.Notification event) {
				loaded.countDown();
			}
		});
		startUp = Repositories.start(repo);
		try {
			TableDescriptionsManager mgr = Repositories.views(startUp);
			TableDescription again = (TableDescription) mgr.getViewDescription(desc.id);
			mgr.load(again);
			assertEquals("First View", again.name);
			assertEquals(4, again.columns.get(0).columns.size());
			// Waits up to 10 seconds because the test does not assume all views are loaded by the
			// time `start` returns.
			assertTrue(loaded.await(10, TimeUnit.SECONDS));
			assertFalse(new File(repo, "9999.view").exists());

			List<String> texts = new ArrayList<>();
			// The history holds the records appended by the first run's save, read back through
			// the registered history loaders.
			for (IAdminHistoryDataRecord record : ((RepositoryPersistor) startUp.getEnv().getComponent("RepositoryPersistor"))
					.getHistoryRecords()) {
				texts.add(record.toString());
			}
			assertEquals("[Section Default List created, View First View created in section Default List, "
					+ "Line rules of view First View changed, Column rules of view First View changed]", texts.toString());
		} finally {
			Notifier.removeListener(this);
			startUp.stop();
		}
	}

	@Test
	public void testFailedChangeRecordKeepsChangesForNextSave() throws Exception {
		File repo = tmp.newFolder();
		File changes = new File(repo, "changes");
		StartUpManager startUp = Repositories.start(repo);
		// A plain file named "changes" makes writing "changes/1.rec" fail, so `save` logs the
		// error, skips `commitChanges` and leaves the saver dirty.
		assertTrue(changes.createNewFile()); // the record's folder cannot be made
		((RepositoryPersistor) startUp.getEnv().getComponent("RepositoryPersistor")).save();
		assertTrue(Repositories.views(startUp).isDirty());
		// `lastRecord` was not advanced by the failed write, so the save during `stop` writes
		// number 1.
		assertTrue(changes.delete());
		startUp.stop();
		assertTrue(new File(changes, "1.rec").exists());
	}

	@Test
	public void testDeletedViewLeavesNoNamelessSection() throws Exception {
		File repo = tmp.newFolder();
		StartUpManager startUp = Repositories.start(repo);
		TableDescriptionsManager mgr = Repositories.views(startUp);
		// The new view is moved into a newly created section and then deleted, so that section
		// ends up with no views.
		TableDescription view = mgr.newTableDescription(mgr.getAllViews("Default List").get(0));
		mgr.moveExplorerEntries(new ArrayList<IViewDescription>(Collections.singletonList(view)), mgr.newSection());
		mgr.deleteViewDescriptions(Collections.<IViewDescription>singletonList(view));
		startUp.stop();

		startUp = Repositories.start(repo);
		try {
			// Only "Default List" is expected after the restart, so the emptied section was not
			// persisted.
			assertEquals("[Default List]", Arrays.toString(Repositories.views(startUp).getSections()));
		} finally {
			startUp.stop();
		}
	}
}
