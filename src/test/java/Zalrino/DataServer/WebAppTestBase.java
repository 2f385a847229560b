/*
 * Base class for the server tests. Each test gets its own copy of src/main/webapp under
 * target/test-webapps, runs it in embedded Jetty on a free port, and sends form POSTs to the root
 * path. Tests edit settings files in the copy, then call restart, which stops Jetty and starts a
 * new server on the same directory with a new port and a new cookie store. The in-memory H2
 * database outlives both restarts and tests.
 */
package Zalrino.DataServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import java.util.stream.Stream;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.After;
import org.junit.Before;

import stubs.OracleStandInDataSource;

/**
 * Starts the web application in embedded Jetty on its own copy of src/main/webapp, with the
 * Oracle stand-in bound by stubs/jetty-env.xml, and sends it requests over HTTP.
 */
public abstract class WebAppTestBase
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps this named in-memory database alive for as long as the JVM runs, so
	 * tables persist between tests.
	 */
	protected static final String H2_URL = "jdbc:h2:mem:zalrino;DB_CLOSE_DELAY=-1;MODE=Oracle";

	protected File webapp;
	/**
	 * Null when the last answer had no RexServer-Result header.
	 */
	protected String result;
	private Server jetty;
	/**
	 * Changes on every start, since the port is chosen afresh.
	 */
	private String base;

	@Before
	public void startServer() throws Exception
	{
		webapp = Files.createTempDirectory(Files.createDirectories(Paths.get("target/test-webapps")), getClass().getSimpleName()).toFile();
		Path source = Paths.get("src/main/webapp");
		try (Stream<Path> files = Files.walk(source))
		{
			// Files.walk yields parents before their children, so each directory exists before
			// anything is copied into it. The first path is the source root, which resolves to the
			// empty temp directory; REPLACE_EXISTING lets that copy succeed.
			for (Path path : (Iterable<Path>) files::iterator)
				Files.copy(path, webapp.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("zalrino.h2.url", H2_URL);
		start();
	}

	@After
	public void stopServer() throws Exception
	{
		jetty.stop();
	}

	private void start() throws Exception
	{
		// A new cookie store drops the session, so a manager login has to be repeated after every
		// restart.
		CookieHandler.setDefault(new CookieManager());
		WebAppContext context = new WebAppContext(webapp.getPath(), "/");
		// The server classes come from the build output rather than from WEB-INF/lib.
		context.setExtraClasspath("target/classes");
		EnvConfiguration env = new EnvConfiguration();
		env.setJettyEnvXml(new File("stubs/jetty-env.xml").toURI().toURL());
		// EnvConfiguration reads jetty-env.xml, and PlusConfiguration binds its entries under
		// java:comp/env, which is the name the connections' JNDI parameter uses.
		context.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(), env, new PlusConfiguration()});
		jetty = new Server(0);
		jetty.setHandler(context);
		jetty.start();
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/";
	}

	protected void restart() throws Exception
	{
		jetty.stop();
		start();
	}

	protected File conf(String name)
	{
		return new File(webapp, "WEB-INF/Zalrino/conf/" + name);
	}

	/** Sets keyValues (key, value, key, value, ...) in a settings file of the copy. */
	protected void setSettings(String name, String... keyValues) throws Exception
	{
		// The file must already exist. The given keys are overwritten and other keys are kept, but
		// store rewrites the whole file, so its comments and key order are lost.
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(conf(name)))
		{
			properties.load(in);
		}
		// keyValues must have an even length; a trailing key without a value throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2)
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		try (OutputStream out = new FileOutputStream(conf(name)))
		{
			properties.store(out, "");
		}
	}

	/** POSTs the parameters (name, value, name, value, ...) and answers the body; result holds the RexServer-Result header. */
	protected String call(String... nameValues) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2)
			form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		HttpURLConnection http = (HttpURLConnection) new URL(base).openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		http.setDoOutput(true);
		http.getOutputStream().write(form.toString().getBytes("UTF-8"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// getInputStream throws on a status of 400 or above, so the error bodies the tests read
		// must arrive with a success status.
		try (InputStream in = http.getInputStream())
		{
			for (int b = in.read(); b >= 0; b = in.read())
				body.write(b);
		}
		result = http.getHeaderField("RexServer-Result");
		String type = String.valueOf(http.getContentType());
		// The body is decoded with the Content-Type charset, for example "EUC-KR" from
		// "text/plain; charset=EUC-KR", and with UTF-8 otherwise. String.valueOf turns a missing
		// type into "null".
		return body.toString(type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "UTF-8");
	}

	protected void loginManager() throws Exception
	{
		org.junit.Assert.assertEquals("OK", call("REQUEST", "LoginManager", "MANAGERPASSWORD", "zalrino"));
	}

	protected String addConnection(String name, String sourceType, String parameters) throws Exception
	{
		// Every connection gets code page UTF-8 and the separators |@|, |#| and |^| that the CSV
		// answers show.
		return call("REQUEST", "AddConnection", "CONNECTIONNAME", name, "SOURCETYPE", sourceType, "DATACODEPAGE", "UTF-8",
				"SPLITDATASET", "|@|", "SPLITROW", "|#|", "SPLITCOL", "|^|", "CONNECTIONPARAMETER", parameters);
	}

	/** Logs in and adds the connection "h2" to the stand-in, whose table ITEMS holds (1, apple), (2, pear), (3, plum). */
	protected void addStandInConnection() throws Exception
	{
		// The table is dropped first because the database outlives restarts and earlier tests.
		sql("DROP TABLE IF EXISTS ITEMS", "CREATE TABLE ITEMS(ID NUMBER(5), NAME VARCHAR2(20))",
				"INSERT INTO ITEMS VALUES(1, 'apple'), (2, 'pear'), (3, 'plum')");
		loginManager();
		org.junit.Assert.assertEquals("OK", addConnection("h2", "ORACLE", "JNDI[,]java:comp/env/jdbc/zalrino[;]"));
	}

	/** Runs statements in the stand-in's H2 database, in the schema of the user zalrino. */
	protected static void sql(String... statements) throws Exception
	{
		try (Connection connection = OracleStandInDataSource.create(H2_URL, "zalrino", "zalrino").getConnection();
				Statement statement = connection.createStatement())
		{
			for (String s : statements)
				statement.execute(s);
		}
	}
}
