/*
 * Drives the servlet over real HTTP at WebAppServer.baseUrl() and asserts on fragments of the
 * rendered HTML. read requires status 200 before returning the body, so an error view still passes
 * read and is told apart only by its content. row rebuilds one table row of the echo screen, so
 * each assertion matches a field name and its value together.
 */
package com.sylelin.framework.web.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylelin.WebAppServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The request flow of MainServlet in Jetty, through the real web.xml, login.xml, screens and JSPs.
 */
public class MainServletTest {

	/**
	 * The body is decoded as UTF-8 whatever charset the response declares.
	 */
	private static String read(HttpURLConnection c) throws Exception {
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String get(String query) throws Exception {
		return read((HttpURLConnection) new URL(WebAppServer.baseUrl() + "/main?" + query).openConnection());
	}

	private static String row(String name, String value) {
		return "<tr><th>" + name + "</th><td>" + value + "</td></tr>";
	}

	@Test
	public void requestValuesGoThroughTheRecordAndTheFacade() throws Exception {
		// Query values arrive URL-decoded: '+' becomes a space and %27 an apostrophe, so the page
		// shows Ann Lee and Xi'an.
		String page = get("actionID=echo.show&name=Ann+Lee&city=Xi%27an");
		assertTrue(page, page.contains("<span id=\"actionCode\">101</span>"));
		assertTrue(page, page.contains(row("name", "Ann Lee")));
		assertTrue(page, page.contains(row("city", "Xi'an")));
	}

	@Test
	public void dottedParametersArriveAsRowsPaddedWithEmptyStrings() throws Exception {
		// Three item.a values and two item.b values become three rows; the third row has no b, so
		// its b shows as an empty string.
		String page = get("actionID=echo.show&item.a=1&item.b=x&item.a=2&item.a=3&item.b=y");
		assertTrue(page, page.contains(row("item",
				"<ol class=\"rows\"><li>a=1; b=x</li><li>a=2; b=y</li><li>a=3; b=</li></ol>")));
	}

	@Test
	public void multipartPostCarriesTheFileBytesAndTheFields() throws Exception {
		String boundary = "----b0undary";
		// The file content holds a line that starts with --not the boundary, which must not end
		// the part. The CRLF before the closing delimiter belongs to the delimiter, so the count
		// is 10 for line one plus CRLF, 20 for the next line plus CRLF, and 2 for the bare CRLF,
		// giving 32 bytes.
		String body = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"title\"\r\n\r\nQ3 report\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"document\"; filename=\"r.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "line one\r\n--not the boundary\r\n\r\n"
				+ "\r\n--" + boundary + "--\r\n";
		HttpURLConnection c = (HttpURLConnection) new URL(WebAppServer.baseUrl() + "/main?actionID=upload.send").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			// ISO-8859-1 turns each char into one byte, so the byte count matches the string.
			out.write(body.getBytes(StandardCharsets.ISO_8859_1));
		}
		String page = read(c);
		assertTrue(page, page.contains("<span id=\"actionCode\">103</span>"));
		assertTrue(page, page.contains(row("title", "Q3 report")));
		assertTrue(page, page.contains(row("document", "(32 bytes) line one\r\n--not the boundary\r\n\r\n")));
	}

	private static String postMultipart(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebAppServer.baseUrl() + "/main?actionID=upload.send").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.ISO_8859_1));
		}
		return read(c);
	}

	@Test
	public void cutMultipartBodyGivesTheErrorViewAndAnEmptyFormWithoutLastCrlfGoesThrough() throws Exception {
		// Without the closing --b0-- delimiter the parse fails, and the error view replaces the
		// action screen.
		String cut = postMultipart("--b0\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nQ3 report\r\n");
		assertTrue(cut, cut.contains("<p class=\"error\">Error: Corrupt form data: premature ending</p>"));
		assertFalse(cut, cut.contains("actionCode"));

		// A lone final delimiter with no trailing CRLF still parses as a complete, empty form.
		String empty = postMultipart("--b0--");
		assertTrue(empty, empty.contains("<span id=\"actionCode\">103</span>"));
	}

	@Test
	public void unknownActionGivesReloginAndNonNumericCodeGivesTheErrorView() throws Exception {
		String relogin = get("actionID=no.such.action");
		assertTrue(relogin, relogin.contains("<h2 id=\"relogin\">RELOGIN</h2>"));

		String error = get("actionID=echo.bad");
		// The exception message for echo.bad's code x101 reaches the error view HTML-escaped.
		assertTrue(error, error.contains("<p class=\"error\">Error: For input string: &quot;x101&quot;</p>"));
		assertFalse(error, error.contains("actionCode"));
	}

	@Test
	public void menuListsTheModulesAndFunctionsOfTheProfile() throws Exception {
		String page = get("actionID=upload.form");
		assertTrue(page, page.contains("<h3 class=\"module\">Demo</h3>"));
		assertTrue(page, page.contains("<a href=\"main?actionID=echo.show\">Echo</a>"));
		assertTrue(page, page.contains("<a href=\"main?actionID=upload.form\">Upload</a>"));
		assertTrue(page, page.contains("enctype=\"multipart/form-data\""));
	}
}
