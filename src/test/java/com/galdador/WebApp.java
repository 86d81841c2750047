/*
 * Starts an embedded Jetty server on a loopback connector that serves a fresh copy of the webapp
 * folder, and lets tests send GET requests to it. The constructor deletes and re-copies the folder
 * under target/webapps, adds the JNDI and annotation configurations, and starts the server. get
 * finds the port the server bound. Each instance owns its own Server, so each must be stopped.
 */
package com.galdador;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/** Runs a copy of src/main/webapp, with its real web.xml and jetty-env.xml, in an embedded Jetty on loopback. */
public class WebApp {

	public final File root;
	private final Server server = new Server();

	public WebApp(String name) throws Exception {
		root = new File("target/webapps/" + name);
		FileUtils.deleteDirectory(root);
		FileUtils.copyDirectory(new File("src/main/webapp"), root);
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext context = new WebAppContext(root.getAbsolutePath(), "/");
		// Adds the plus and annotation configurations to the server's default list, so
		// jetty-env.xml entries and annotations are processed when the context starts.
		Configuration.ClassList classes = Configuration.ClassList.setServerDefault(server);
		classes.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		classes.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		// Makes a servlet or listener that fails during startup abort server.start, instead of
		// leaving the context unavailable.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
	}

	/** @return the status code, a space and the body of a GET on that path */
	public String get(String path) throws Exception {
		// The connector has no port set, so it binds a free one, which is only known after start.
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// For a status of 400 or more the body is on the error stream, and getInputStream would
		// throw.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		// The \A delimiter makes next return the whole body as one token; an empty body has no
		// token, hence the hasNext check.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return con.getResponseCode() + " " + (s.hasNext() ? s.next() : "");
	}

	public void stop() throws Exception {
		server.stop();
	}
}
