/*
 * Checks how ModuleFunction chooses its default action and how Module chooses its default
 * function, and that both types are equal by id alone. The helpers build a function whose action
 * map is keyed by action id, and actions that differ only in id.
 */
package com.sylelin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

/**
 * The fall-backs that pick a module's default function and a function's default action.
 */
public class ModuleTest {

	private static ModuleFunction function(String id, String defaultActionId, Action... actions) {
		ModuleFunction function = new ModuleFunction(id, null, id, "", "", defaultActionId);
		HashMap map = new HashMap();
		for (Action a : actions) {
			map.put(a.getId(), a);
		}
		function.setActions(map);
		return function;
	}

	private static Action action(String id) {
		return new Action(id, null, id, "1", "SHOW", null, null);
	}

	@Test
	public void defaultActionFallsBackToAnyActionThenToAnEmptyOne() {
		Action list = action("list");
		Action edit = action("edit");
		assertSame(edit, function("f", "edit", list, edit).getDefaultAction());

		ModuleFunction missing = function("f", "gone", list);
		assertSame(list, missing.getDefaultAction());
		assertEquals("list", missing.getDefaultActionId());

		ModuleFunction empty = function("f", "gone");
		Action placeholder = empty.getDefaultAction();
		assertEquals("", placeholder.getId());
		assertEquals("", empty.getDefaultActionId());
		assertNotSame(placeholder, empty.getDefaultAction());
	}

	@Test
	public void modulesAndFunctionsWithOneIdAreOneKey() {
		assertEquals(1, new HashSet(Arrays.asList(new Module("m", "M", "", "", "f"), new Module("m", "N", "", "", "g"))).size());
		assertEquals(1, new HashSet(Arrays.asList(function("f", "x"), function("f", "y"))).size());
	}

	@Test
	public void defaultFunctionMatchesIgnoringCaseElseTakesTheLast() {
		ModuleFunction first = function("Orders", "x");
		ModuleFunction last = function("Bills", "x");
		Module module = new Module("m", "M", "", "", "orders");
		module.setFunctions(Arrays.asList(first, last));
		assertSame(first, module.getDefaultFunction());

		Module other = new Module("m", "M", "", "", "none");
		other.setFunctions(Arrays.asList(first, last));
		assertSame(last, other.getDefaultFunction());

		other.setFunctions(new ArrayList());
		assertNull(other.getDefaultFunction());
	}
}
