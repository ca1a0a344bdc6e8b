/*
 * Tests HttpGet against an in-process JDK HttpServer, both as a program run in a child JVM and
 * through its doGet method. The server records each exchange in seen and answers with page plus
 * the path. It challenges /secret with a Basic 401 unless the Authorization header carries ann:pw.
 * start and stop bracket each test, so seen and the port are fresh every time.
 */
package com.sylelin.httpget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpGetTest {
	private HttpServer server;
	private String base;
	private final List<HttpExchange> seen = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex);
			int status = 200;
			if (ex.getRequestURI().getPath().startsWith("/secret")
					&& !("Basic " + basic("ann:pw")).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"vault\"");
				status = 401;
			}
			byte[] body = ("page " + ex.getRequestURI().getPath()).getBytes();
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Port 0 let the system pick a free port; base has no scheme, as the program's URL
		// argument is given.
		base = "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static String basic(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	/**
	 * Starts a new java process on the classpath entry HttpGet was loaded from, with stderr merged
	 * into stdout. Output is read fully before waitFor, so a full pipe cannot stall the child.
	 */
	private String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				new File(HttpGet.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
				HttpGet.class.getName()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@Test
	public void programPrintsThePageOrItsUsage() throws Exception {
		String out = run(base + "/hello");
		assertTrue(out, out.startsWith("Content from [http://" + base + "/hello]:"));
		assertTrue(out, out.contains("page /hello"));
		assertTrue(run().startsWith("Usage: HttpGet URL"));
	}

	@Test
	public void programSendsProxyCredentials() throws Exception {
		// -n and -o point the program at the local server as its proxy, so the request for the
		// other host reaches it; -u and -p give the proxy credentials checked below.
		String out = run("sylelin.test/via", "-n127.0.0.1", "-o" + server.getAddress().getPort(), "-uann", "-ppw");
		assertTrue(out, out.contains("Using proxy: 127.0.0.1:" + server.getAddress().getPort()));
		assertTrue(out, out.contains("page /via"));
		assertEquals("Basic " + basic("ann:pw"), seen.get(0).getRequestHeaders().getFirst("Proxy-Authorization"));
	}

	@Test
	public void doGetAnswersBasicChallengeOnce() throws Exception {
		HttpGet getter = new HttpGet();
		getter.addHeader("X-Trace", "t1");
		getter.addCredentials("127.0.0.1", "vault", "ann", "pw");
		HttpURLConnection ok = (HttpURLConnection) getter.doGet(new URL("http://" + base + "/secret"));
		assertEquals(200, ok.getResponseCode());
		assertEquals("t1", seen.get(1).getRequestHeaders().getFirst("X-Trace"));

		seen.clear();
		getter.removeCredentials("127.0.0.1", "vault");
		getter.addCredentials("127.0.0.1", "vault", "ann", "wrong");
		HttpURLConnection refused = (HttpURLConnection) getter.doGet(new URL("http://" + base + "/secret"));
		assertEquals(401, refused.getResponseCode());
		// With a wrong password the retry is refused as well, and doGet stops there: two
		// exchanges, and the 401 comes back.
		assertEquals(2, seen.size());
	}

	/** A challenge of a scheme name alone is not answered: the 401 comes back. */
	@Test
	public void doGetReturnsChallengeOfSchemeAlone() throws Exception {
		server.createContext("/bare", ex -> {
			// The whole query becomes the WWW-Authenticate value, so the challenge has a scheme
			// and no realm.
			ex.getResponseHeaders().add("WWW-Authenticate", ex.getRequestURI().getQuery());
			ex.sendResponseHeaders(401, -1);
			ex.close();
		});
		for (String scheme : new String[] {"Bearer", "Basic"}) {
			HttpURLConnection c = (HttpURLConnection) new HttpGet().doGet(new URL("http://" + base + "/bare?" + scheme));
			assertEquals(scheme, 401, c.getResponseCode());
		}
	}
}
