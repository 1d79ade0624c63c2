/*
 * Checks framework pieces the views rely on: nested undo transactions, listener order, veto and
 * removal in the notifier, the ordered map of lists, message lookup and the repository version
 * file. Transactions and listeners append to the shared `log`, so each assertion reads back the
 * exact order of calls. The TemporaryFolder rule gives the version test a fresh, empty repository
 * folder.
 */
package de.evbenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.evbenia.core.logging.I18NContributedKey;
import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.core.utils.SortedMapOfLists;
import de.evbenia.environment.Environment;
import de.evbenia.environment.EnvironmentPolicy;
import de.evbenia.persistence.repository.InconsistentDataStructureException;
import de.evbenia.persistence.repository.RepositoryPersistor;
import de.evbenia.tableview.I18NKeys;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the framework parts the views rest on.
 */
public class FrameworkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> log = new ArrayList<>();

	/**
	 * Logging after `super.undo()` puts nested children before their parent in the log, and
	 * logging before `super.redo()` puts the parent first, which is the order the trace below
	 * expects.
	 */
	private AbstractTransaction tr(final String name) {
		return new AbstractTransaction() {
			@Override
			public void undo() {
				super.undo();
				log.add("undo " + name);
			}

			@Override
			public void redo() {
				log.add("redo " + name);
				super.redo();
			}
		};
	}

	@Test
	public void testNestedTransactionsUndoAndRedo() {
		UndoManager mgr = new UndoManager();
		mgr.commitTransaction(); // nothing open: no effect
		mgr.addTransaction(tr("outer"));
		mgr.addAndCommitTransaction(tr("a"));
		mgr.addTransaction(tr("b"));
		mgr.addAndCommitTransaction(tr("c"));
		// Committing "b" and then "outer" closes both levels, so "outer" becomes one top-level
		// entry holding "a" and "b", and "b" holds "c".
		mgr.commitTransaction();
		mgr.commitTransaction();
		mgr.addAndCommitTransaction(tr("next"));
		// The first undo reverts "next", the second reverts the whole "outer" tree, and the redo
		// restores only "outer", leaving "next" undone.
		mgr.undo();
		mgr.undo();
		mgr.redo();
		assertEquals("[undo next, undo c, undo b, undo a, undo outer, redo outer, redo a, redo b, redo c]", log.toString());
		mgr.addAndCommitTransaction(tr("new"));
		mgr.redo(); // the new entry cleared "next"
		// These undos revert "new" and then "outer", which empties the stack, so the last entry
		// logged is the outer one.
		mgr.undo();
		mgr.undo();
		assertFalse(mgr.hasUndoTransactions());
		assertEquals("undo outer", log.get(log.size() - 1));
	}

	@Test
	public void testNotifierOrderVetoAndRemoval() {
		EventType type = new EventType();
		// The listeners are registered out of order as 5, 1, 3, and the one with priority 3 is
		// keyed by `type` rather than `this`, so the two removals below drop different listeners.
		for (final int priority : new int[] { 5, 1, 3 }) {
			Notifier.addListener(new Listener(priority == 3 ? type : this, type, priority) {
				@Override
				public void handleEvent(final Notifier.Notification event) {
					log.add(priority + "" + event.data);
					// `&=` lets a later listener never undo an earlier veto; only priority 3
					// clears `doit`.
					event.doit &= priority != 3;
				}
			});
		}
		// The expected log shows ascending priority (1, 3, 5) whatever the registration order, and
		// the veto reaches the caller.
		assertFalse(Notifier.notify(type, "x").doit);
		assertEquals("[1x, 3x, 5x]", log.toString());
		// Removing by `this` drops priorities 1 and 5, and a notification sent without data logs
		// "null".
		Notifier.removeListener(this);
		Notifier.notify(type);
		assertEquals("[1x, 3x, 5x, 3null]", log.toString());
		Notifier.removeListener(type);
		assertEquals(true, Notifier.notify(type).doit);
		assertEquals(4, log.size());
	}

	@Test
	public void testSortedMapOfLists() {
		SortedMapOfLists<String, Integer> map = new SortedMapOfLists<>();
		map.getList("a").add(1);
		map.getList("b");
		map.getList("c").add(3);
		map.moveKey("a", 99);
		assertEquals("[b, c, a]", Arrays.toString(map.keyList()));
		map.replaceKey("c", "d");
		assertEquals("[b, d, a]", Arrays.toString(map.keyList()));
		assertEquals("d", map.getContainingListKey(3));
		assertNull(map.getContainingListKey(7));
		assertNull(map.getElements("c"));
		map.removeEmptyLists();
		assertEquals("[d, a]", Arrays.toString(map.keyList()));
		assertEquals(-1, map.indexOfKey("b"));
	}

	@Test
	public void testMessages() {
		// The key's message is expected to contain its parameter, giving "Copy of View 1".
		assertEquals("Copy of View 1", I18NMessages.getMessage(I18NKeys.copyOf, "View 1"));
		// A message that already carries its parameters is expected to ignore the extra one.
		assertEquals("Copy of X", I18NMessages.getMessage(new I18NMessage(I18NKeys.copyOf, new Object[] { "X" }), "ignored"));
		// An unknown key is expected to come back as the key text itself.
		assertEquals("no.such.Key", I18NMessages.getMessage(new I18NContributedKey("no.such.Key")));
	}

	@Test
	public void testRepositoryVersion() throws Exception {
		File folder = tmp.newFolder();
		RepositoryPersistor pers = new RepositoryPersistor();
		pers.initialize(new Environment(new EnvironmentPolicy(folder)));
		// The new folder has no version file, so `getVersion` returns the current `VERSION`.
		assertEquals(RepositoryPersistor.VERSION, pers.getVersion());
		// No savers are registered and there are no change records, so `save` only writes the
		// missing version file.
		pers.save();
		assertEquals(RepositoryPersistor.VERSION, Integer.parseInt(new String(Files.readAllBytes(new File(folder, "version").toPath()))));
		Files.write(new File(folder, "version").toPath(), "5301".getBytes());
		assertEquals(5301, pers.getVersion());
		// Text that is not a number makes `Integer.parseInt` fail, and `getVersion` wraps that in
		// InconsistentDataStructureException.
		Files.write(new File(folder, "version").toPath(), "broken".getBytes());
		try {
			pers.getVersion();
			fail();
		} catch (InconsistentDataStructureException e) {
			// expected
		}
	}
}
