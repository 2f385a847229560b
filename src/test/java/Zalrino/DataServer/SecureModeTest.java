package Zalrino.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Zalrino.DataServer.RequestProcessors.RequestProcessorShowDataXML;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class SecureModeTest extends WebAppTestBase
{
	/**
	 * The refusal message is embedded in error texts whose prefix depends on the request type, so
	 * most checks match only the end or a part of the body.
	 */
	private static final String REFUSED = "This query does not match allowed list.";
	/**
	 * Yields two columns and one row (1, apple), so it fits two-field files such as items.reb and
	 * items.dsi but not the one-field other.reb.
	 */
	private static final String QUERY = "SELECT ID, NAME FROM ITEMS WHERE ID = 1";
	private File reports;

	@Before
	public void createData() throws Exception
	{
		addStandInConnection();
		reports = new File(webapp, "reports");
		reports.mkdir();
		// items.reb names CODE and LABEL rather than ID and NAME, yet mode 1 is expected to accept
		// it, so only the field count is compared there.
		Files.write(new File(reports, "items.reb").toPath(), "CODE,LABEL\nid,name\n".getBytes());
		Files.write(new File(reports, "other.reb").toPath(), "ID\n".getBytes());
		Files.write(new File(reports, "items.dsi").toPath(), "ID,NAME\n".getBytes());
		Files.write(new File(reports, "other.dsi").toPath(), "NAME,ID\n".getBytes());
	}

	/**
	 * Only the first report name is used; with none given, no REBNM parameter is sent at all.
	 */
	private String data(String request, String... rebName) throws Exception
	{
		if (rebName.length == 0)
			return call("REQUEST", request, "CONNECTIONNAME", "h2", "QUERYCOUNT", "1", "Q1SQL", QUERY);
		return call("REQUEST", request, "CONNECTIONNAME", "h2", "QUERYCOUNT", "1", "Q1SQL", QUERY, "REBNM", rebName[0]);
	}

	@Test
	public void reportFileModeChecksFieldsAndLogsReasons() throws Exception
	{
		File logs = new File(webapp, "logs");
		// The InternalReportPath value maps a URL prefix to the reports directory, joined by "->".
		setSettings("RexDataServer.properties", "SecureMode", "1", "SecureModeLog", "true", "LogType", "ForEachMonth", "LogPath", logs.getPath(),
				"InternalReportPath", "http://localhost/reports->" + reports.getAbsolutePath());
		restart();
		// The CSV columns are joined by |^|, the column separator that addConnection gives the
		// "h2" connection.
		assertEquals("1|^|apple", data("ShowDataCSV", new File(reports, "items.reb").getAbsolutePath()));
		assertTrue(data("ShowDataXML", "http://localhost/reports/items.reb").contains("<NAME><![CDATA[apple]]></NAME>"));

		// other.reb has one field against the query's two, and the log line below records exactly
		// these counts.
		assertEquals("Error : RequestProcessorShowDataCSV2 : " + REFUSED, data("ShowDataCSV2", new File(reports, "other.reb").getAbsolutePath()));
		assertEquals("$FAIL", result);
		// A query with no report name is refused as well; XML answers carry the error in a closing
		// gubun element.
		assertTrue(data("ShowDataXML2").endsWith("<gubun>Error : " + REFUSED));
		assertEquals("$FAIL", result);
		// The log path holds one directory, and its first file is read.
		String log = new String(Files.readAllBytes(new File(logs, logs.list()[0]).listFiles()[0].toPath()));
		assertTrue(log.contains("Denied : Doesn't match the number of data fields. SQL : 2, REB : 1"));

		// DevMode is added while SecureMode stays 1, and the query without a report is then
		// expected to pass.
		setSettings("RexDataServer.properties", "DevMode", "true");
		restart();
		assertEquals("1|^|apple", data("ShowDataCSV"));
	}

	@Test
	public void metaFileModeReadsDsiBesideReport() throws Exception
	{
		// REBNM is a bare name here; the .dsi file of the same base name in MetaFilePath is what
		// gets checked.
		setSettings("RexDataServer.properties", "SecureMode", "2", "MetaFilePath", reports.getAbsolutePath());
		restart();
		assertTrue(data("ShowDataXML2", "items.reb").contains("<ID><![CDATA[1]]></ID><NAME><![CDATA[apple]]></NAME>"));
		// other.dsi lists the same two names in the other order, and the test expects that to be
		// refused.
		assertTrue(data("ShowDataXML", "other.reb").endsWith("<gubun>Error : " + REFUSED));
		// ShowDataCSV wraps the refusal in a java.lang.Exception text, unlike ShowDataCSV2 in mode
		// 1.
		assertEquals("Error : RequestProcessorShowDataCSV : java.lang.Exception: " + REFUSED, data("ShowDataCSV"));
		for (String request : new String[] {"ShowDataCSV", "ShowDataCSV2"})
			assertTrue(call("REQUEST", request, "CONNECTIONNAME", "h2", "QUERYCOUNT", "1", "OUTPUTTYPE", "3", "Q1SQL", QUERY, "REBNM", "other.reb").startsWith("Error : "));
	}

	@Test
	public void encryptedFieldsAreDecrypted() throws Exception
	{
		// The row is stored encrypted with the same helper that the server class exposes.
		sql("DROP TABLE IF EXISTS SECRETS", "CREATE TABLE SECRETS(ID NUMBER(5), NAME VARCHAR2(40))",
				"INSERT INTO SECRETS VALUES(1, '" + RequestProcessorShowDataXML.fnOutputEncrypt("apple", "DES") + "')");
		setSettings("Crypto.properties", "rex.crypto.dbfield.decode.field", "NAME", "rex.crypto.dbfield.decode.factory", "Zalrino.DataServer.ETC.RexWebCrypto");
		restart();
		// Two queries are joined by the data set separator |@|, and NAME is expected to be decoded
		// in both.
		assertEquals("apple|@|1|^|apple", call("REQUEST", "ShowDataCSV", "CONNECTIONNAME", "h2", "QUERYCOUNT", "2",
				"Q1SQL", "SELECT NAME FROM SECRETS", "Q2SQL", "SELECT ID, NAME FROM SECRETS"));
		assertTrue(call("REQUEST", "ShowDataXML2", "CONNECTIONNAME", "h2", "QUERYCOUNT", "1", "Q1SQL", "SELECT * FROM SECRETS")
				.contains("<ID><![CDATA[1]]></ID><NAME><![CDATA[apple]]></NAME>"));

		// A factory class that cannot be loaded is expected to fail the request with its class
		// name.
		setSettings("Crypto.properties", "rex.crypto.dbfield.decode.factory", "Zalrino.DataServer.ETC.Missing");
		restart();
		assertEquals("Error : RequestProcessorShowDataCSV2 : dbfiled crypto factory class load fail : Zalrino.DataServer.ETC.Missing",
				call("REQUEST", "ShowDataCSV2", "CONNECTIONNAME", "h2", "QUERYCOUNT", "1", "Q1SQL", "SELECT * FROM SECRETS"));
	}
}
