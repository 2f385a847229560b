/*
 * Turns raw HTTP parameters into a Request. The class comes from REQUEST; then every field goes
 * through fnGetParameter, which uses a default for a missing or empty value and decrypts the rest
 * when crypto is on. Connection parameters and each query's parameters arrive as delimited text
 * that fnParseList splits into typed name-value entries. Queries are read as Q1 to QN, where N is
 * QUERYCOUNT. Crypto is decided once per request from two settings files, and each decrypted value
 * gets a new instance of the configured IRexCrypto class.
 */
package Zalrino.DataServer.Requests;

import Zalrino.DataServer.ETC.IRexCrypto;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueType;
import Zalrino.DataServer.ETC.QueryType;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the request that the parameter REQUEST names from the HTTP parameters. When isCrypto
 * holds, every parameter value but REQUEST arrives encrypted.
 */
public class WebParameterAnalyzer
{
	public static Request fnAnalyze(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws Exception
	{
		String sRequestName = request.getParameter("REQUEST");
		Request req = null;

		try
		{
			// Example: REQUEST=ShowDataCSV creates RequestShowDataCSV; newInstance needs a public
			// no-argument constructor, which every empty subclass has.
			req = (Request) Class.forName("Zalrino.DataServer.Requests.Request" + sRequestName).newInstance();
		}
		catch (Exception e)
		{
			// Every failure, including a missing REQUEST that makes the name Requestnull, becomes
			// unknown request(...) and drops the cause.
			throw new Exception("unknown request(" + sRequestName + ")");
		}

		// Computed once, so every parameter of one request is treated alike even if settings
		// reload meanwhile.
		boolean bCrypto = isCrypto(request, response, context);

		req.m_strClientIP				= request.getRemoteAddr();
		req.m_strConnectionName			= fnGetParameter(request, "CONNECTIONNAME", bCrypto, "");
		req.m_strSourceType				= fnGetParameter(request, "SOURCETYPE", bCrypto, "");
		req.m_strDataCodePage			= fnGetParameter(request, "DATACODEPAGE", bCrypto, "");
		req.m_strSplitDataSet			= fnGetParameter(request, "SPLITDATASET", bCrypto, "");
		req.m_strSplitRow				= fnGetParameter(request, "SPLITROW", bCrypto, "");
		req.m_strSplitCol				= fnGetParameter(request, "SPLITCOL", bCrypto, "");
		req.m_strOwner					= fnGetParameter(request, "OWNER", bCrypto, "");
		req.m_strTableName				= fnGetParameter(request, "TABLENAME", bCrypto, "");
		req.m_strFunctionName			= fnGetParameter(request, "FUNCTIONNAME", bCrypto, "");
		req.m_strManagerPassword		= fnGetParameter(request, "MANAGERPASSWORD", bCrypto, "");
		req.m_strOldManagerPassword		= fnGetParameter(request, "OLDMANAGERPASSWORD", bCrypto, "");
		req.m_strNewManagerPassword		= fnGetParameter(request, "NEWMANAGERPASSWORD", bCrypto, "");
		req.m_strRebName				= fnGetParameter(request, "REBNM", bCrypto, "");
		req.m_strOutputEncrypt			= fnGetParameter(request, "OUTPUTENCRYPT", bCrypto, "None");
		// A non-numeric OUTPUTTYPE makes parseInt throw NumberFormatException, which the servlet
		// reports as an error reply.
		req.m_nOutputType				= Integer.parseInt(fnGetParameter(request, "OUTPUTTYPE", bCrypto, "1"));
		fnParseList(fnGetParameter(request, "CONNECTIONPARAMETER", bCrypto, ""), req.m_ConnectionParameterList);

		// Example: QUERYCOUNT 2 reads Q1TYPE, Q1SQL, Q1FUNCTIONNAME, Q1RESULTKEY and Q1PARAMETER,
		// then the same names with Q2; 0, an absent value or a negative number adds no query.
		int nQueryCount = Integer.parseInt(fnGetParameter(request, "QUERYCOUNT", bCrypto, "0"));
		for (int k = 1; k <= nQueryCount; k++)
		{
			QueryType query = new QueryType();
			// Type 1 runs Q1SQL; the tests send 2 together with a function name to call a
			// function.
			query.fnSetQueryType(Integer.parseInt(fnGetParameter(request, "Q" + k + "TYPE", bCrypto, "1")));
			query.fnSetSQL(fnGetParameter(request, "Q" + k + "SQL", bCrypto, ""));
			query.fnSetFunctionName(fnGetParameter(request, "Q" + k + "FUNCTIONNAME", bCrypto, ""));
			query.fnSetFunctionResultKey(fnGetParameter(request, "Q" + k + "RESULTKEY", bCrypto, ""));
			fnParseList(fnGetParameter(request, "Q" + k + "PARAMETER", bCrypto, ""), query.fnGetFunctionParameterList());
			req.m_QueryTypeList.fnAddQuery(query);
		}

		return req;
	}

	private static String fnGetParameter(HttpServletRequest request, String strName, boolean bCrypto, String strDefault) throws Exception
	{
		String strValue = request.getParameter(strName);

		// An empty value counts as missing, so the decrypter never sees an empty string and the
		// default applies.
		if (strValue == null || strValue.length() == 0)
			return strDefault;

		// Decrypts after the empty check, so each default value is used as plain text even when
		// crypto is on.
		return bCrypto ? fnDecryptParameter2(strValue) : strValue;
	}

	/**
	 * Adds the entries of name[,]value[;] or name[,]value[,]type[;] text to the list.
	 */
	private static void fnParseList(String strText, NamedValueList list)
	{
		// Splits on the literal [;]; String.split drops trailing empty items, so
		// "id[,]2[;]result[,][;]" gives the two items id[,]2 and result[,], and "" gives one empty
		// item.
		String[] items = strText.split("\\[;\\]");

		for (int i = 0; i < items.length; i++)
		{
			// Skips empty items, such as the one that "" gives or the one between [;][;].
			if (items[i].length() == 0)
				continue;

			// Limit -1 keeps trailing empty parts: result[,] gives name result and value "", and
			// result[,][,] also gives type "".
			String[] parts = items[i].split("\\[,\\]", -1);
			NamedValueType nvt = new NamedValueType();
			nvt.fnSetName(parts[0]);
			nvt.fnSetValue(parts.length > 1 ? parts[1] : "");
			// With fewer than three parts the type stays ""; any part after the third is ignored.
			if (parts.length > 2)
				nvt.fnSetType(parts[2]);

			list.fnAddNamedValue(nvt);
		}
	}

	/**
	 * True when the server setting IsCrypto and rex.crypto.web.decode in Crypto.properties are both true.
	 */
	public static boolean isCrypto(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws Exception
	{
		ServerProperties serverProperties = PropertiesManager.fnGetInstance().fnLoadServerProperties(context);
		CryptoProperties cryptoProperties = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(context);

		// A settings file that fails to load gives null here, which turns crypto off instead of
		// failing the request.
		return serverProperties != null && cryptoProperties != null
			&& serverProperties.fnGetIsCrypto().equalsIgnoreCase("true")
			&& cryptoProperties.fnGetWebDecode().equalsIgnoreCase("true");
	}

	/**
	 * Decrypts a parameter value with the class that rex.crypto.web.factory names; null stays null.
	 */
	public static String fnDecryptParameter2(String strValue) throws Exception
	{
		if (strValue == null)
			return null;

		// The context argument is never read by fnLoadCryptoProperties; when called from
		// fnGetParameter, isCrypto has already cached the crypto settings.
		String strFactory = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(null).fnGetWebFactory();

		// The class needs a public no-argument constructor and must implement IRexCrypto, or the
		// cast throws.
		return ((IRexCrypto) Class.forName(strFactory).newInstance()).decrypt(strValue);
	}
}
