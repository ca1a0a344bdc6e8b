/*
 * Runs RequestManager outside a container. The session is a proxy backed by a HashMap, and the
 * context is a proxy that maps getResource paths onto files under src/main/webapp, so the manager
 * reads the web application's real configuration. manager() builds a fresh manager and inits it
 * with both proxies; JUnit makes a new instance for each test, so session state never carries over
 * between tests.
 */
package com.sylelin.framework.web.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sylelin.assets.exception.WrappedException;
import com.sylelin.framework.Action;
import com.sylelin.framework.RequestHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * RequestManager's action rules on the profile /conf/xml/login.xml of the web application.
 */
public class RequestManagerTest {
	private final HashMap attributes = new HashMap();

	private final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {HttpSession.class}, (p, m, a) -> {
				switch (m.getName()) {
				case "getAttribute": return attributes.get(a[0]);
				case "setAttribute": return attributes.put(a[0], a[1]);
				case "removeAttribute": return attributes.remove(a[0]);
				// Any other session method throws, so the test fails loudly if the manager starts
				// to use one.
				default: throw new UnsupportedOperationException(m.getName());
				}
			});

	private final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {ServletContext.class}, (p, m, a) -> {
				if ("getResource".equals(m.getName())) {
					// A path such as /conf/xml/login.xml becomes a file URL relative to the
					// working directory.
					return new File("src/main/webapp" + a[0]).toURI().toURL();
				}
				throw new UnsupportedOperationException(m.getName());
			});

	private RequestManager manager() {
		RequestManager manager = new RequestManager();
		manager.init(context, session);
		return manager;
	}

	@Test
	public void unknownActionIsARightsErrorOnlyForALoggedInSession() {
		RequestManager manager = manager();
		// With no CHECK_LOGIN attribute set, an unknown id yields a RELOGIN action with code 5
		// instead of an error.
		Action relogin = manager.getAction("no.such.action");
		assertEquals("RELOGIN", relogin.getScreen());
		assertEquals(5, relogin.getCode());

		// Once the session is marked logged in, the same unknown id throws a WrappedException
		// whose message names the id.
		session.setAttribute("CHECK_LOGIN", "logged_in");
		try {
			manager.getAction("no.such.action");
			fail("a logged-in session may not call an action outside its profile");
		} catch (WrappedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no.such.action"));
		}
		Action known = manager.getAction("echo.show");
		assertEquals(101, known.getCode());
		assertEquals("SHOW", known.getScreen());
		assertEquals("echo", known.getFunction().getId());
	}

	@Test
	public void aHandlerUsedForTwoRequestsKeepsNoRowsOfTheFirst() {
		HashMap params = new HashMap();
		HashMap requestAttributes = new HashMap();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletRequest.class}, (p, m, a) -> {
					switch (m.getName()) {
					case "getSession": return session;
					// Returns the first value; a name missing from params makes this throw a
					// NullPointerException.
					case "getParameter": return ((String[]) params.get(a[0]))[0];
					case "getParameterNames": return Collections.enumeration(params.keySet());
					case "getParameterValues": return params.get(a[0]);
					case "getAttribute": return requestAttributes.get(a[0]);
					case "setAttribute": return requestAttributes.put(a[0], a[1]);
					default: return null;
					}
				});
		params.put("actionID", new String[] {"echo.show"});
		params.put("item.a", new String[] {"1", "2"});
		RequestManager manager = manager();
		manager.prepare(request, null);
		RequestHandler handler = manager.getHandler(request);
		// Two item.a values give two item rows. After item.a is removed, the same handler's next
		// record has no item key at all, so process keeps no rows between calls.
		assertEquals(2, handler.process(request).getRecord().getDataRecords("item").length);
		params.remove("item.a");
		assertEquals(-1, handler.process(request).getRecord().indexOfKey("item"));
	}

	@Test
	public void aProfileInTheSessionIsUsedOnceInsteadOfTheFile() {
		HashMap actions = new HashMap();
		Action own = new Action("own", null, "Own", "7", "SHOW", null, "x");
		actions.put("own", own);
		HashMap profile = new HashMap();
		profile.put("modules", new ArrayList());
		profile.put("functions", new ArrayList());
		profile.put("actions", actions);
		// A profile map under the key profile, with modules, functions and actions, replaces the
		// file for the next manager.
		session.setAttribute("profile", profile);

		RequestManager manager = manager();
		assertSame(own, manager.getAction("own"));
		// echo.show is outside that profile, and with no login flag set it falls back to RELOGIN.
		assertEquals("RELOGIN", manager.getAction("echo.show").getId());
		// The attribute is gone after use, so a second manager reads login.xml again and finds
		// echo.show.
		assertNull(session.getAttribute("profile"));
		assertEquals("echo.show", manager().getAction("echo.show").getId());
	}
}
