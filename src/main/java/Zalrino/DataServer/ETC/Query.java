/*
 * Holds one query of a request: its type, SQL text, function name, result key and parameter list.
 * WebParameterAnalyzer fills each one from the numbered Qk parameters.
 */
package Zalrino.DataServer.ETC;

/**
 * One query of a data request: SQL (type 1) or a function (type 2) with its parameters.
 */
public class Query
{
	/**
	 * Starts as 1, SQL; the analyzer sets it from QkTYPE, which also defaults to 1.
	 */
	private int		m_nQueryType			= 1;
	private String	m_strSQL				= "";
	private String	m_strFunctionName		= "";
	private String	m_strFunctionResultKey	= "";
	/**
	 * Protected and always a NamedValueTypeList, so QueryType can return this same list under the
	 * narrower type.
	 */
	protected NamedValueTypeList m_ParameterList = new NamedValueTypeList();

	public int fnGetQueryType()
	{
		return m_nQueryType;
	}

	public void fnSetQueryType(int nQueryType)
	{
		m_nQueryType = nQueryType;
	}

	public String fnGetSQL()
	{
		return m_strSQL;
	}

	public void fnSetSQL(String strSQL)
	{
		m_strSQL = strSQL;
	}

	public String fnGetFunctionName()
	{
		return m_strFunctionName;
	}

	public void fnSetFunctionName(String strFunctionName)
	{
		m_strFunctionName = strFunctionName;
	}

	public String fnGetFunctionResultKey()
	{
		return m_strFunctionResultKey;
	}

	public void fnSetFunctionResultKey(String strFunctionResultKey)
	{
		m_strFunctionResultKey = strFunctionResultKey;
	}

	public NamedValueList fnGetFunctionParameterList()
	{
		return m_ParameterList;
	}
}
