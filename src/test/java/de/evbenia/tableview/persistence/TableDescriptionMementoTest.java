/*
 * Checks the XML form of views and sections in both directions: marshalling, loading and
 * marshalling again must give the same text, and malformed input must raise IOException. A view
 * loaded from XML gets its column click actions looked up by name among the registered actions. On
 * a started repository, copying, exporting and importing a view are checked together with undo and
 * redo, which the manager records once its undo manager is activated.
 */
package de.evbenia.tableview.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.evbenia.core.actions.Action;
import de.evbenia.core.actions.ActionManager;
import de.evbenia.core.actions.IActionHandler;
import de.evbenia.core.actions.OnCellClickAction;
import de.evbenia.core.undo.UndoService;
import de.evbenia.model.evaluation.entities.variables.VariableDefinition;
import de.evbenia.startup.StartUpManager;
import de.evbenia.tableview.Repositories;
import de.evbenia.tableview.entities.ColumnContainer;
import de.evbenia.tableview.entities.ColumnDescription;
import de.evbenia.tableview.entities.HeadlineDescription;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.LineDescription;
import de.evbenia.tableview.entities.SubTableDescription;
import de.evbenia.tableview.entities.TableDescription;
import de.evbenia.tableview.process.TableDescriptionsManager;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Views and sections as XML, and the operations built on it: copy, export and import.
 */
public class TableDescriptionMementoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gives a view or subview a root path, a coloured child line, a fixed headline, one column
	 * container with two columns that differ in alignment, format and edit flag, and one variable,
	 * so a round trip covers each part.
	 */
	private static void fill(final TableDescription desc, final String type) {
		desc.rootLine.path = type;
		LineDescription child = new LineDescription();
		child.path = "Order";
		child.setLineColorString("255,0,0");
		desc.childLines.add(child);
		HeadlineDescription hl = new HeadlineDescription();
		hl.title = "Revenue";
		hl.fix = true;
		hl.id = 3;
		desc.headlines.add(hl);
		ColumnContainer cc = new ColumnContainer();
		cc.typeName = type;
		ColumnDescription right = new ColumnDescription();
		right.path = "revenue";
		// The assertions below expect 4 and 16 to be written as "right" and "center", while 3 and
		// 8 stay as numbers.
		right.hAlignment = 4;
		right.vAlignment = 16;
		right.format = "#,##0.00";
		right.no0Values = true;
		ColumnDescription plain = new ColumnDescription();
		plain.path = "name";
		plain.hAlignment = 3;
		plain.isEditEnabled = true;
		cc.columns.add(right);
		cc.columns.add(plain);
		desc.columns.add(cc);
		VariableDefinition var = new VariableDefinition();
		var.name = "limit";
		var.type = "Double";
		var.path = "1000";
		desc.variables.add(var);
	}

	@Test
	public void testViewSurvivesMarshalAndLoad() throws IOException {
		TableDescription desc = new TableDescription();
		// Contains "&", "<", ">" and a newline, so the XML has to escape them and the loaded text
		// has to equal the original.
		desc.description = "Customers & <orders>\nper line";
		fill(desc, "Customer");
		desc.rootLine.setLineColorString("1,2,3");
		SubTableDescription sub = new SubTableDescription();
		sub.name = "Orders";
		sub.path = "orders";
		fill(sub, "Order");
		// A subview nested in the first container shows that subviews, with their own lines and
		// columns, survive the round trip too.
		desc.columns.get(0).subviews.add(sub);

		TableDescriptionMemento memento = new TableDescriptionMemento();
		String xml = memento.marshal(desc);
		assertTrue(xml, xml.contains("align=\"right\" vAlign=\"center\""));
		assertTrue(xml, xml.contains("align=\"3\" vAlign=\"8\""));
		TableDescription loaded = memento.loadAndInstantiate(new StringReader(xml), null);
		// Marshalling the loaded view again must give identical XML, so nothing was lost or
		// reordered.
		assertEquals(xml, memento.marshal(loaded));
		assertEquals(desc.description, loaded.description);
		// "right" is read back as the number 4.
		assertEquals(4, loaded.columns.get(0).columns.get(0).hAlignment);
		SubTableDescription loadedSub = loaded.columns.get(0).subviews.get(0);
		assertEquals("orders", loadedSub.path);
		assertEquals("Order", loadedSub.columns.get(0).typeName);
		assertEquals(255, loadedSub.childLines.get(0).lineColor[0]);
		assertEquals("1000", loaded.variables.get(0).path);
	}

	@Test
	public void testSectionsSurviveMarshalAndLoad() throws IOException {
		TableDescriptionsManager mgr = new TableDescriptionsManager();
		TableDescription a = new TableDescription();
		a.name = "A";
		a.id = 11;
		TableDescription b = new TableDescription();
		b.name = "B";
		b.id = 12;
		// "Second" is created first, and the loaded order "[Second, First]" shows that sections
		// keep insertion order rather than being sorted; view "a" sits in both sections.
		mgr.explorerEntries.getList("Second").add(a);
		mgr.explorerEntries.getList("First").add(b);
		mgr.explorerEntries.getList("First").add(a);
		String xml = new TableDescriptionExplorerMemento(mgr).marshal(mgr);

		// The memento used for loading is built without a manager and returns a new one.
		TableDescriptionsManager loaded = (TableDescriptionsManager) new TableDescriptionExplorerMemento(null)
				.loadAndInstantiate(new StringReader(xml));
		assertEquals("[Second, First]", java.util.Arrays.toString(loaded.getSections()));
		List<IViewDescription> first = loaded.getAllViews("First");
		assertEquals("B", first.get(0).getName());
		assertEquals(11, first.get(1).getID());
		assertEquals(xml, new TableDescriptionExplorerMemento(loaded).marshal(loaded));
	}

	@Test
	public void testMalformedFileFails() {
		// A truncated document, a version that is not a number and a wrong root element must each
		// fail with IOException.
		for (String xml : new String[] { "<tableDescription version=\"6\"><headlines>", "<tableDescription version=\"x\"/>",
				"<other/>" }) {
			try {
				new TableDescriptionMemento().loadAndInstantiate(new StringReader(xml), null);
				fail("loaded " + xml);
			} catch (IOException e) {
				// expected
			}
		}
	}

	@Test
	public void testColumnActionIsResolved() throws IOException {
		final OnCellClickAction open = new OnCellClickAction("open");
		// The handler exposes `open` as its action, which the loaded column is expected to
		// reference by the name "open".
		ActionManager.getDefault().registerAction(new IActionHandler() {
			@Override
			public Action getAction() {
				return open;
			}

			@Override
			public String getActionDescription() {
				return "open";
			}

			@Override
			public Object run(final Object... params) {
				return null;
			}
		});
		TableDescription desc = new TableDescriptionMemento().loadAndInstantiate(new StringReader("<tableDescription><columns type=\"T\">"
				+ "<column path=\"a\" action=\"open\"/><column path=\"b\" action=\"missing\"/></columns></tableDescription>"), null);
		assertSame(open, desc.columns.get(0).columns.get(0).clickAction);
		// An action name with no registered handler leaves `clickAction` null rather than failing
		// the load.
		assertNull(desc.columns.get(0).columns.get(1).clickAction);
	}

	@Test
	public void testCopyExportAndImport() throws IOException {
		StartUpManager startUp = Repositories.start(tmp.newFolder());
		try {
			TableDescriptionsManager mgr = Repositories.views(startUp);
			// Once the undo manager is active, copying and importing can be undone and redone
			// through UndoService.
			mgr.activateUndoManager();
			TableDescription first = (TableDescription) mgr.getAllViews("Default List").get(0);
			first.description = "all customers";

			TableDescription copy = mgr.copyTableDescription(first);
			assertEquals("Copy of First View", copy.name);
			// The copy gets its own id and name, yet its description XML is expected to match the
			// original's.
			assertNotEquals(first.id, copy.id);
			assertSame(copy, mgr.getAllViews("Default List").get(1));
			assertEquals(mgr.saver.getDescriptionXML(first), mgr.saver.getDescriptionXML(copy));
			// Undo removes the copy, and redo puts back the same object in the same place.
			UndoService.getDefault().undo();
			assertEquals(1, mgr.getAllViews("Default List").size());
			UndoService.getDefault().redo();
			assertSame(copy, mgr.getAllViews("Default List").get(1));

			File file = new File(tmp.getRoot(), "customers.xml");
			mgr.saver.exportViewDescription(first, file.getPath());
			// With a null section and `copy` given, the imported view is expected right after
			// `copy`, named after the file plus " (imported)".
			mgr.loader.importViewDescription(null, copy, file.getPath());
			TableDescription imported = (TableDescription) mgr.getAllViews("Default List").get(2);
			assertEquals("customers (imported)", imported.name);
			assertEquals(mgr.saver.getDescriptionXML(first), mgr.saver.getDescriptionXML(imported));
			assertEquals(4, imported.headlines.size());
			UndoService.getDefault().undo();
			assertEquals(2, mgr.getAllViews("Default List").size());
			UndoService.getDefault().redo();
			assertSame(imported, mgr.getAllViews("Default List").get(2));

			mgr.addSection("Other");
			// Importing into "Other" with no neighbouring view puts the view first in that
			// section.
			mgr.loader.importViewDescription("Other", null, file.getPath());
			assertNotNull(mgr.getAllViews("Other").get(0).getName());
			assertEquals(4, ((TableDescription) mgr.getAllViews("Other").get(0)).columns.get(0).columns.size());
		} finally {
			startUp.stop();
		}
	}
}
