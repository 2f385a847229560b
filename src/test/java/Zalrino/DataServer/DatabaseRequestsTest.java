/*
 * Drives the servlet end to end through request parameters, against a database table ITEMS whose
 * rows the assertions show as 1 apple, 2 pear and 3 plum. It covers table and function metadata,
 * CSV and XML output, bound parameters, function calls, rex_event and rex_result SQL, DES output
 * encryption, output-stream encoding, and error replies with their $FAIL result. call, sql,
 * csv-style helpers, addConnection, setSettings and restart come from WebAppTestBase.
 */
package Zalrino.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Zalrino.DataServer.ETC.RexWebCrypto;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

public class DatabaseRequestsTest extends WebAppTestBase
{
	/**
	 * The field list the server returns for ITEMS: each column's name, type and size joined by
	 * [,], each column ended by [;].
	 */
	private static final String ITEM_FIELDS = "ID[,]NUMERIC[,]5[;]NAME[,]CHARACTER VARYING[,]20[;]";

	@Before
	public void createData() throws Exception
	{
		addStandInConnection();
		// ITEMS_FROM returns ITEMS rows with ID at or above its string argument, ordered by ID; IF
		// NOT EXISTS lets this run before every test.
		sql("CREATE ALIAS IF NOT EXISTS ITEMS_FROM AS 'ResultSet itemsFrom(Connection c, String id) throws SQLException {"
				+ " PreparedStatement p = c.prepareStatement(\"SELECT * FROM ITEMS WHERE ID >= ? ORDER BY ID\"); p.setString(1, id); return p.executeQuery(); }'");
	}

	/**
	 * Prepends REQUEST=ShowDataCSV and CONNECTIONNAME=h2 to the given name-value pairs, so
	 * csv("QUERYCOUNT", "1") sends six strings.
	 */
	private String csv(String... parameters) throws Exception
	{
		String[] request = new String[parameters.length + 4];
		System.arraycopy(new String[] {"REQUEST", "ShowDataCSV", "CONNECTIONNAME", "h2"}, 0, request, 0, 4);
		System.arraycopy(parameters, 0, request, 4, parameters.length);
		return call(request);
	}

	@Test
	public void metadataOfTablesAndFunctions() throws Exception
	{
		// Table entries carry schema and name separated by [,].
		assertTrue(call("REQUEST", "ShowTableListInConnection", "CONNECTIONNAME", "h2").contains("ZALRINO[,]ITEMS[,]"));
		assertEquals(ITEM_FIELDS, call("REQUEST", "ShowFieldListInTable", "CONNECTIONNAME", "h2", "OWNER", "ZALRINO", "TABLENAME", "ITEMS"));
		// Without TABLENAME the reply is an error whose processor name and message run together
		// with no separator.
		assertEquals("Error : RequestProcessorShowFieldListInTabletable name is empty", call("REQUEST", "ShowFieldListInTable", "CONNECTIONNAME", "h2", "OWNER", "ZALRINO"));
		assertEquals("$FAIL", result);
		assertTrue(call("REQUEST", "ShowFunctionListInConnection", "CONNECTIONNAME", "h2").contains("ZALRINO[,]ITEMS_FROM[;]"));
		// The function's single parameter is listed as P1, with direction In and its SQL type.
		assertTrue(call("REQUEST", "ShowParameterListInFunction", "CONNECTIONNAME", "h2", "OWNER", "ZALRINO", "FUNCTIONNAME", "ITEMS_FROM").startsWith("P1[,]In[,]CHARACTER VARYING[,]"));
	}

	@Test
	public void csvRowsFieldListsDataSetsAndDes() throws Exception
	{
		// CSV separates columns with |^| and rows with |#|.
		assertEquals("1|^|apple|#|2|^|pear|#|3|^|plum", csv("QUERYCOUNT", "1", "Q1SQL", "SELECT * FROM ITEMS ORDER BY ID"));
		// OUTPUTTYPE 2 returns only the field list, without rows.
		assertEquals(ITEM_FIELDS, csv("QUERYCOUNT", "1", "OUTPUTTYPE", "2", "Q1SQL", "SELECT * FROM ITEMS"));
		// OUTPUTTYPE 3 gives each data set as field list, [/], rows, with data sets joined by |@|;
		// here the pear row comes first, then the NAME-only list with apple and plum.
		assertEquals(ITEM_FIELDS + "[/]2|^|pear|@|NAME[,]CHARACTER VARYING[,]20[;][/]apple|#|plum",
				csv("QUERYCOUNT", "2", "OUTPUTTYPE", "3", "Q1SQL", "SELECT * FROM ITEMS WHERE ID = 2", "Q2SQL", "SELECT NAME FROM ITEMS WHERE ID <> 2 ORDER BY ID"));
		// Separators stay plain and each value is encrypted alone, so splitting on |^| leaves the
		// ID and name ciphertexts.
		String[] encrypted = csv("QUERYCOUNT", "1", "OUTPUTENCRYPT", "DES", "Q1SQL", "SELECT * FROM ITEMS WHERE ID = 1").split("\\|\\^\\|");
		assertEquals("apple", new RexWebCrypto().decrypt(encrypted[1]));

		// Writing through the output stream in ISO-8859-1 must still deliver CHAR(233) as the
		// single character é.
		setSettings("RexDataServer.properties", "UseOutputStream", "true", "ResponseDataEncoding", "ISO-8859-1");
		restart();
		assertEquals("caf\u00e9", csv("QUERYCOUNT", "1", "Q1SQL", "SELECT 'caf' || CHAR(233) FROM DUAL"));
	}

	@Test
	public void boundParametersAndXml() throws Exception
	{
		// ShowDataCSV2 binds the id value 1 to ? and omits field lists; its two data sets join
		// with |@|.
		assertEquals("pear|#|plum|@|apple", call("REQUEST", "ShowDataCSV2", "CONNECTIONNAME", "h2", "QUERYCOUNT", "2",
				"Q1SQL", "SELECT NAME FROM ITEMS WHERE ID > ? ORDER BY ID", "Q1PARAMETER", "id[,]1[,]STRING[;]", "Q2SQL", "SELECT NAME FROM ITEMS WHERE ID = 1"));
		// The XML puts each row in rexrow, each column as an element named after it with the value
		// in CDATA, inside rexdataset and rpt1.
		String apple = "<?xml version='1.0' encoding='UTF-8'?><gubun><rpt1><rexdataset><rexrow><ID><![CDATA[1]]></ID><NAME><![CDATA[apple]]></NAME></rexrow></rexdataset></rpt1></gubun>";
		assertEquals(apple, call("REQUEST", "ShowDataXML", "CONNECTIONNAME", "h2", "QUERYCOUNT", "1", "Q1SQL", "SELECT * FROM ITEMS WHERE ID = 1"));
		assertEquals(apple, call("REQUEST", "ShowDataXML2", "CONNECTIONNAME", "h2", "QUERYCOUNT", "1",
				"Q1SQL", "SELECT * FROM ITEMS WHERE NAME = ?", "Q1PARAMETER", "name[,]apple[,]STRING[;]"));
	}

	@Test
	public void functionsCallsAndEventSql() throws Exception
	{
		// A function query with id 2 returns pear and plum; the list also carries a result entry
		// with an empty value.
		assertEquals("2|^|pear|#|3|^|plum", csv("QUERYCOUNT", "1", "Q1TYPE", "2", "Q1FUNCTIONNAME", "ITEMS_FROM", "Q1PARAMETER", "id[,]2[;]result[,][;]"));
		assertEquals("3|^|plum", call("REQUEST", "ShowDataCSV2", "CONNECTIONNAME", "h2", "QUERYCOUNT", "1", "Q1TYPE", "2",
				"Q1FUNCTIONNAME", "ITEMS_FROM", "Q1PARAMETER", "id[,]3[,]STRING[;]result[,][,][;]"));
		// A CALL written in SQL returns the function's rows just like a function query.
		assertEquals("3|^|plum", csv("QUERYCOUNT", "1", "Q1SQL", "CALL ITEMS_FROM('3')"));
		// rex_event runs its update first, and rex_result's select then sees fig.
		assertEquals("pear|#|fig", csv("QUERYCOUNT", "1", "Q1SQL", "rex_event(UPDATE ITEMS SET NAME = 'fig' WHERE ID = 3) rex_result(SELECT NAME FROM ITEMS WHERE ID >= 2 ORDER BY ID)"));
		// Upper-case keywords work; with REX_RESULT written first the result still reads fig, and
		// the next query shows the event's kiwi.
		assertEquals("fig", csv("QUERYCOUNT", "1", "Q1SQL", "REX_RESULT(SELECT NAME FROM ITEMS WHERE ID = 3) REX_EVENT(UPDATE ITEMS SET NAME = 'kiwi' WHERE ID = 3)"));
		assertEquals("kiwi", csv("QUERYCOUNT", "1", "Q1SQL", "SELECT NAME FROM ITEMS WHERE ID = 3"));
		// A failing event fails the whole query with an error reply.
		assertTrue(csv("QUERYCOUNT", "1", "Q1SQL", "rex_event(DELETE FROM MISSING) rex_result(SELECT NAME FROM ITEMS)").startsWith("Error : "));
		assertEquals("$FAIL", result);
	}

	@Test
	public void failuresAnswerErrors() throws Exception
	{
		// Takes a free port and closes the socket at once, so no server from this test listens
		// there.
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// unbound names a JNDI name with nothing bound to it; direct points an ORACLE source at
		// the closed port.
		assertEquals("OK", addConnection("unbound", "ORACLE", "JNDI[,]java:comp/env/jdbc/none[;]"));
		assertEquals("OK", addConnection("direct", "ORACLE", "Version[,]12[;]ServerName[,]127.0.0.1[;]PortNumber[,]" + port + "[;]DBName[,]ORCL[;]UserName[,]u[;]Password[,]p[;]"));

		// The processor wraps the accessor's message, so the reply shows both the processor name
		// and the database error.
		assertTrue(csv("QUERYCOUNT", "1", "Q1SQL", "SELECT * FROM MISSING").startsWith("Error : RequestProcessorShowDataCSV : java.lang.Exception: can't open recordset by sql(Table \"MISSING\" not found"));
		assertEquals("$FAIL", result);
		assertEquals("Error : RequestProcessorShowDataCSV : java.lang.Exception: can't find Data Connection(nothing)",
				call("REQUEST", "ShowDataCSV", "CONNECTIONNAME", "nothing", "QUERYCOUNT", "1", "Q1SQL", "SELECT 1 FROM DUAL"));
		assertEquals("$FAIL", result);
		// This message comes from DBUtil.fnLookupConnectionFromConnectionPool, which wraps the
		// failed JNDI lookup.
		assertTrue(call("REQUEST", "ShowDataXML", "CONNECTIONNAME", "unbound", "QUERYCOUNT", "1", "Q1SQL", "SELECT 1 FROM DUAL").startsWith("Error : can't find DataSource(java:comp/env/jdbc/none)"));
		assertEquals("$FAIL", result);
		assertTrue(call("REQUEST", "ShowTableListInConnection", "CONNECTIONNAME", "direct").startsWith("Error : RequestProcessorShowTableListInConnection can't connect ORACLE DB."));
		assertEquals("$FAIL", result);
		// Every data request naming connection <b> must end with the escaped name, so the HTML
		// escaping covers each processor's error path.
		for (String request : new String[] {"ShowTableListInConnection", "ShowFieldListInTable", "ShowFunctionListInConnection", "ShowParameterListInFunction",
				"ShowDataCSV", "ShowDataCSV2", "ShowDataXML", "ShowDataXML2", "VerifyConnection"})
			assertTrue(request, call("REQUEST", request, "CONNECTIONNAME", "<b>", "QUERYCOUNT", "1", "Q1SQL", "SELECT 1 FROM DUAL").endsWith("can't find Data Connection(&lt;b&gt;)"));
	}
}
