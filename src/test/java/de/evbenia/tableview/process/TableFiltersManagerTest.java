/*
 * Saves filters through TableFiltersManager, stops the start and starts again on the same folder,
 * then checks what was reloaded: the order of the filters, their condition fields, the selection
 * by type, and the effect of moving and deleting. A check made after a restart sees only what the
 * previous session persisted.
 */
package de.evbenia.tableview.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.model.filters.entities.FilterCondition;
import de.evbenia.model.filters.entities.NamedFilterGroup;
import de.evbenia.model.filters.entities.TypeFilter;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.startup.StartUpManager;
import de.evbenia.tableview.Repositories;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * View filters are saved to the repository's filters.xml and loaded by the next start.
 */
public class TableFiltersManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * cascadeType 1 and hlId 2 differ from the fields' default of 0, so reading them back proves
	 * they were saved.
	 */
	private static NamedFilterGroup filter(final String name, final String type) {
		NamedFilterGroup filter = new NamedFilterGroup();
		filter.name = name;
		TypeFilter tf = new TypeFilter();
		tf.type = type;
		tf.cascadeType = 1;
		FilterCondition condition = new FilterCondition();
		condition.hlId = 2;
		condition.relation = ">";
		condition.value = "1000";
		condition.path = "revenue";
		tf.conditions.add(condition);
		filter.typeFilters.add(tf);
		return filter;
	}

	private static String names(final List<NamedFilterGroup> filters) {
		StringBuilder sb = new StringBuilder();
		for (NamedFilterGroup filter : filters) {
			sb.append(filter.name).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void testSaveReloadMoveAndDelete() throws Exception {
		File repo = tmp.newFolder();
		StartUpManager startUp = Repositories.start(repo);
		TableFiltersManager mgr = (TableFiltersManager) startUp.getEnv().getComponent("TableFiltersManager");
		mgr.saveFilter(filter("Big", "Customer"));
		mgr.saveFilter(filter("Orders", "Order"));
		mgr.saveFilter(filter("Small", "Customer"));
		startUp.stop();

		startUp = Repositories.start(repo);
		mgr = (TableFiltersManager) startUp.getEnv().getComponent("TableFiltersManager");
		assertEquals("Big Orders Small", names(mgr.filters));
		TypeFilter tf = mgr.filters.get(0).typeFilters.get(0);
		assertEquals(1, tf.cascadeType);
		assertEquals(">", tf.conditions.get(0).relation);
		assertEquals(2, tf.conditions.get(0).hlId);
		TypeDefinition customer = ((MetaModelManager) startUp.getEnv().getComponent("MetaModelManager")).getType("Customer");
		// Only filters with a type filter for Customer are returned, in list order.
		assertEquals("Big Small", names(mgr.getFilters(Collections.singletonList(customer))));

		// false puts Small before Big, giving Small Big Orders.
		mgr.moveFilters(Arrays.asList(mgr.filters.get(2)), mgr.filters.get(0), false);
		mgr.moveFilters(Arrays.asList(mgr.filters.get(1), mgr.filters.get(2)), mgr.filters.get(2), true); // onto its own member
		// Dropping the moved filters onto one of their own members leaves the order as it was.
		assertEquals("Small Big Orders", names(mgr.filters));
		// Deletes Orders; the restart below shows that the deletion was saved.
		mgr.deleteFilter(mgr.filters.get(2));
		startUp.stop();

		startUp = Repositories.start(repo);
		mgr = (TableFiltersManager) startUp.getEnv().getComponent("TableFiltersManager");
		assertEquals("Small Big", names(mgr.filters));
		// With no types given, no filter matches.
		assertTrue(mgr.getFilters(Collections.<TypeDefinition>emptyList()).isEmpty());
		startUp.stop();
	}
}
