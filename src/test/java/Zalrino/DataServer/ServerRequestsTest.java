/*
 * Exercises the requests that need no secure mode: version and info pages, manager login and
 * password change, data source lists, and the adding, updating and deleting of data connections.
 * It also covers a connection file stored encrypted and connection names sent encrypted. Lists
 * come back as fields separated by "[,]", with each record ended by "[;]". The password and
 * connections are saved into the settings files of the webapp copy, so the tests restart the
 * server to check what persists.
 */
package Zalrino.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Zalrino.DataServer.RequestProcessors.RequestProcessorShowDataXML;

import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ServerRequestsTest extends WebAppTestBase
{
	/**
	 * A single parameter, JNDI, with the name of the resource that jetty-env.xml binds.
	 */
	private static final String JNDI_PARAMETER = "JNDI[,]java:comp/env/jdbc/zalrino[;]";

	@Test
	public void versionServerInfoLicenceAndUnknownRequest() throws Exception
	{
		assertTrue(call("REQUEST", "ShowVersion").endsWith("<report-server-info><server-version>20141216</server-version><compiler-jdk>1.5</compiler-jdk></report-server-info>"));
		// The properties path reported is the conf directory of this test's own webapp copy.
		assertTrue(call("REQUEST", "ShowServerInfo").contains("Properties Path: " + webapp.getAbsolutePath() + "/WEB-INF/Zalrino/conf/<BR>"));
		// The copy has no license properties, so an error and $FAIL are expected.
		assertEquals("Error : Can't find License Properties.", call("REQUEST", "ShowLicenseInformation"));
		assertEquals("$FAIL", result);
		assertEquals("Error : unknown request(Nothing)", call("REQUEST", "Nothing"));
		assertEquals("$FAIL", result);
	}

	@Test
	public void managerLoginOpensManagerRequests() throws Exception
	{
		// Manager requests are refused until login; login is held through the cookie kept by the
		// CookieManager that start installs.
		assertEquals("Error : not login manager", call("REQUEST", "LoadPropertiesForce"));
		assertEquals("$FAIL", result);
		// A wrong password leaves manager requests closed, as the next line shows.
		assertEquals("Error : not match manager password", call("REQUEST", "LoginManagerOK", "MANAGERPASSWORD", "wrong"));
		assertEquals("Error : not login manager", call("REQUEST", "ShowParameterListInConnection", "CONNECTIONNAME", "a"));
		assertEquals("OK", call("REQUEST", "LoginManagerOK", "MANAGERPASSWORD", "zalrino"));
		assertEquals("OK", call("REQUEST", "LoadPropertiesForce"));
	}

	@Test
	public void changeManagerPassword() throws Exception
	{
		assertEquals("Error : Not Match Manager Password", call("REQUEST", "ChangeManagerPassword", "OLDMANAGERPASSWORD", "wrong", "NEWMANAGERPASSWORD", "new"));
		// The new password is expected to persist across the restart, replacing the old one.
		assertEquals("OK", call("REQUEST", "ChangeManagerPassword", "OLDMANAGERPASSWORD", "zalrino", "NEWMANAGERPASSWORD", "new"));
		restart();
		assertEquals("Error : not match manager password", call("REQUEST", "LoginManager", "MANAGERPASSWORD", "zalrino"));
		assertEquals("OK", call("REQUEST", "LoginManager", "MANAGERPASSWORD", "new"));

		// Even with the settings file cut down to a Version line, the former password is still
		// expected to be refused.
		Files.write(conf("RexDataServer.properties").toPath(), "Version=1.0.0.0\n".getBytes());
		restart();
		assertEquals("Error : not match manager password", call("REQUEST", "LoginManager", "MANAGERPASSWORD", "zalrino"));
	}

	@Test
	public void sourceListAndParameters() throws Exception
	{
		assertEquals("ORACLE[;]", call("REQUEST", "ShowSourceList"));
		// The source type is matched regardless of case, and each parameter comes back with its
		// default value.
		assertEquals("JNDI[,][;]RAC[,][;]Version[,]12[;]ServerName[,]localhost[;]PortNumber[,]1521[;]DBName[,]ORCL[;]UserName[,]scott[;]Password[,]tiger[;]",
				call("REQUEST", "ShowParameterListInSource", "SOURCETYPE", "oracle"));
		assertEquals("Error : can't find Data Source(DB2)", call("REQUEST", "ShowParameterListInSource", "SOURCETYPE", "DB2"));
	}

	@Test
	public void connectionsAreAddedUpdatedDeletedAndKept() throws Exception
	{
		loginManager();
		assertEquals("OK", addConnection("first", "ORACLE", JNDI_PARAMETER));
		assertEquals("OK", addConnection("second", "ORACLE", JNDI_PARAMETER));
		// Connection names are compared regardless of case, so "FIRST" collides with "first".
		assertEquals("Error : already belong same named Data Connection", addConnection("FIRST", "ORACLE", JNDI_PARAMETER));
		assertEquals("Error : can't find Data Source(DB2)", addConnection("third", "DB2", JNDI_PARAMETER));
		assertEquals("OK", call("REQUEST", "UpdateConnection", "CONNECTIONNAME", "second", "DATACODEPAGE", "EUC-KR",
				"SPLITDATASET", "@", "SPLITROW", "#", "SPLITCOL", "^", "CONNECTIONPARAMETER", "ServerName[,]db[;]PortNumber[,]1521[;]"));

		restart();
		loginManager();
		assertEquals("OK", call("REQUEST", "LoadPropertiesForce"));
		// Each record reads name, source type, code page, then the data set, row and column
		// separators.
		assertEquals("first[,]ORACLE[,]UTF-8[,]|@|[,]|#|[,]|^|[;]second[,]ORACLE[,]EUC-KR[,]@[,]#[,]^[;]", call("REQUEST", "ShowConnectionList"));
		assertEquals(JNDI_PARAMETER, call("REQUEST", "ShowParameterListInConnection", "CONNECTIONNAME", "first"));
		assertEquals("ServerName[,]db[;]PortNumber[,]1521[;]", call("REQUEST", "ShowParameterListInConnection", "CONNECTIONNAME", "second"));
		// VerifyConnection answers the source type and code page, each followed by CRLF.
		assertEquals("ORACLE\r\nEUC-KR\r\n", call("REQUEST", "VerifyConnection", "CONNECTIONNAME", "second"));

		assertEquals("OK", call("REQUEST", "DeleteConnection", "CONNECTIONNAME", "first"));
		assertEquals("OK", call("REQUEST", "DeleteConnection", "CONNECTIONNAME", "second"));
		// A second delete of the same name fails, because the first delete already removed it.
		assertEquals("Error : can't find Data Connection(second)", call("REQUEST", "DeleteConnection", "CONNECTIONNAME", "second"));
		restart();
		// With every connection deleted, the list is an empty string even after a restart.
		assertEquals("", call("REQUEST", "ShowConnectionList"));
	}

	@Test
	public void encryptedConnectionFileIsLoaded() throws Exception
	{
		String list = "Count=1\nConnection1.Name=secret\nConnection1.SourceType=ORACLE\nConnection1.DataCodePage=UTF-8\n";
		// The connection file is written as Base64 of AES/ECB/PKCS5Padding ciphertext, and the
		// server is expected to read it.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("KEYPLACEHOLDER16".getBytes(), "AES"));
		Files.write(conf("DataConnection.properties").toPath(), Base64.getEncoder().encode(cipher.doFinal(list.getBytes("UTF-8"))));
		restart();
		// Separators that are not set come out as empty fields.
		assertEquals("secret[,]ORACLE[,]UTF-8[,][,][,][;]", call("REQUEST", "ShowConnectionList"));
	}

	@Test
	public void encryptedParametersAreDecrypted() throws Exception
	{
		// With IsCrypto on, the connection name in a request is sent DES-encrypted, while the
		// connection file itself stays plain.
		setSettings("RexDataServer.properties", "IsCrypto", "true");
		setSettings("DataConnection.properties", "Count", "1", "Connection1.Name", "plain", "Connection1.SourceType", "ORACLE", "Connection1.DataCodePage", "UTF-8");
		restart();
		assertEquals("ORACLE\r\nUTF-8\r\n", call("REQUEST", "VerifyConnection", "CONNECTIONNAME", RequestProcessorShowDataXML.fnOutputEncrypt("plain", "DES")));
	}
}
