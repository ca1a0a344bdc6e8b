package com.sylelin;

import java.util.Arrays;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the web application of src/main/webapp in an embedded Jetty with JSP support,
 * started once per JVM on 127.0.0.1 at a free port.
 */
public class WebAppServer {
	private static String baseUrl;
	private static WebAppContext context;

	/** The running web application, for a test to add a servlet to. */
	public static WebAppContext context() throws Exception {
		// context is assigned only inside baseUrl(), so this call starts the server before context
		// is read.
		baseUrl();
		return context;
	}

	/**
	 * Synchronized together with the null check, so tests running at once start a single server,
	 * and every later call returns the same URL.
	 */
	public static synchronized String baseUrl() throws Exception {
		if (baseUrl == null) {
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			// No port is set, so Jetty binds a free one at start, and getLocalPort gives it only
			// after server.start().
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			context = new WebAppContext("src/main/webapp", "/");
			context.setParentLoaderPriority(true);
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.addBean(new ServletContainerInitializersStarter(context), true);
			server.setHandler(context);
			server.start();
			baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
		}
		return baseUrl;
	}
}
