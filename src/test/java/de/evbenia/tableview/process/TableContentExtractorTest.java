/*
 * Tests the table-view module on a repository that Repositories.start builds in a new temporary
 * folder for each test. It covers rendering a view as HTML through the showTable action, the
 * action's error messages, the raw table description of a model type, and the command-line start
 * run in a separate JVM. setUp fetches the first view of the "Default List" section and the action
 * handler, and tearDown stops the start, so a test that stops it must start it again.
 */
package de.evbenia.tableview.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import de.evbenia.core.actions.ActionManager;
import de.evbenia.core.actions.ExternalRequestAction;
import de.evbenia.core.actions.IActionHandler;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.startup.StartUpManager;
import de.evbenia.tableview.Repositories;
import de.evbenia.tableview.entities.ColumnDescription;
import de.evbenia.tableview.entities.HeadlineDescription;
import de.evbenia.tableview.entities.TableDescription;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * showTable renders a view of the sample model as HTML; raw tables describe a type; the start lists the views.
 */
public class TableContentExtractorTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so no two tests share
	 * a repository.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so that the command-line test can pass the same repository to child processes and start
	 * on it again.
	 */
	private File repo;

	private StartUpManager startUp;

	private TableDescription first;

	private IActionHandler showTable;

	@Before
	public void setUp() throws IOException {
		repo = tmp.newFolder();
		startUp = Repositories.start(repo);
		first = (TableDescription) Repositories.views(startUp).getAllViews("Default List").get(0);
		showTable = ActionManager.getDefault().getActionHandler(ExternalRequestAction.class, "showTable");
	}

	@After
	public void tearDown() {
		startUp.stop();
	}

	@Test
	public void testShowTable() throws Exception {
		List<ColumnDescription> columns = first.columns.get(0).columns;
		// With "0.0" and no0Values, 1200.5 renders as "1200.5" and the zero amount of Jones as an
		// empty cell.
		columns.get(1).format = "0.0";
		columns.get(1).no0Values = true;
		columns.get(3).format = "dd.MM.yyyy";
		// Cell text is HTML-escaped, so "&" becomes "&amp;" and "<Ltd>" becomes "&lt;Ltd&gt;"; the
		// action takes the view id as text.
		assertEquals("<html><body><table><tr style=\"background-color: #efefef\"><th>Headline 1</th><th>Headline 2</th>"
				+ "<th>Headline 3</th><th>Headline 4</th></tr>"
				+ "<tr><td>Smith &amp; Sons</td><td>1200.5</td><td>12</td><td>01.04.2019</td></tr>"
				+ "<tr><td>Jones</td><td></td><td>0</td><td>15.11.2021</td></tr>"
				+ "<tr><td>Miller &lt;Ltd&gt;</td><td>98765.4</td><td>250</td><td>31.01.2005</td></tr></table></body></html>",
				showTable.run(first.id + ""));
		// Clearing the column's pattern changes the amount to "1,200.50", while no0Values is still
		// set, so the zero cell of Jones stays empty.
		columns.get(1).format = "";
		String html = (String) showTable.run(first.id + "");
		// The HTML is the assertion message, so a failure shows the whole output.
		assertEquals(html, true, html.contains("<td>1,200.50</td>") && html.contains("<td>Jones</td><td></td>"));
	}

	@Test
	public void testShowTableErrors() throws Exception {
		// Both ids must throw; reaching fail means the action returned a result.
		for (String id : new String[] { "abc", "1" }) {
			try {
				showTable.run(id);
				fail("shown: " + id);
			} catch (RuntimeException e) {
				assertEquals(id.equals("1") ? "Is not a table view: 1 (null)" : "cannot open view: abc", e.getMessage());
			}
		}
	}

	@Test
	public void testRawTable() {
		MetaModelManager mmm = (MetaModelManager) startUp.getEnv().getComponent("MetaModelManager");
		RawTableManager raw = new RawTableManager();
		TableDescription desc = raw.getRawTableDescription(mmm.getType("Order"));
		List<String> texts = new ArrayList<>();
		for (HeadlineDescription hl : desc.headlines) {
			texts.add(hl.title);
		}
		for (ColumnDescription column : desc.columns.get(0).columns) {
			// A trailing "*" marks columns with isEditEnabled: Order gets a pk() column that is
			// not editable, then editable columns for its three properties.
			texts.add(column.path + (column.isEditEnabled ? "*" : ""));
		}
		assertEquals("[Element-Id, customer, amount, note, pk(), customer*, amount*, note*]", texts.toString());
		// Order's relEdit is the id of the Customer type followed by ",1", while Customer's is
		// empty.
		assertEquals(mmm.getType("Customer").id + ",1", desc.rootLine.relEdit);
		assertEquals("", raw.getRawTableDescription(mmm.getType("Customer")).rootLine.relEdit);
		// A second request for the same type returns the same instance.
		assertSame(desc, raw.getRawTableDescription(mmm.getType("Order")));
	}

	/**
	 * Runs StartUpManager in a new JVM with this JVM's classpath and returns the exit code, a
	 * colon and the merged stdout and stderr text.
	 */
	private String run(final String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(StartUpManager.class.getName());
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so the child cannot block on a full pipe
		// while the test waits for it to exit.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor() + ":" + out;
	}

	@Test
	public void testStartListsViewsAndRunsActions() throws Exception {
		// The start is stopped before the children run and started again at the end, so tearDown
		// has a running start to stop.
		startUp.stop();
		// Without an action the child prints each section, then one tab-indented line of view id
		// and name per view, and exits with 0; a failure exits with 1 and prints only the message.
		assertEquals("0:Default List\n\t" + first.id + "\tFirst View\n", run(repo.getPath()));
		assertEquals("1:cannot open view: abc\n", run(repo.getPath(), "showTable", "abc"));
		assertEquals("1:Unknown action: list\n", run(repo.getPath(), "list"));
		startUp = Repositories.start(repo);
	}
}
