/*
 * Holds one named connection's settings as strings plus a name-value parameter list. Each string
 * is empty until set, except AllTableList, which starts as "false".
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.NamedValueList;

/**
 * One entry of DataConnection.properties.
 */
public class DataConnection
{
	private String m_strName				= "";
	private String m_strDataSourceType		= "";
	/**
	 * DBUtil.convertEncoding converts values into this code page, from m_strDatabaseEncoding, so
	 * the pair should name encodings that StringEncoding.fnChangeCodePage accepts.
	 */
	private String m_strDataCodePage		= "";
	private String m_strAllTableList		= "false";
	private String m_strDatabaseEncoding	= "";
	/**
	 * These three split strings sit beside the same-named fields that a Request reads from
	 * SPLITDATASET, SPLITROW and SPLITCOL.
	 */
	private String m_strSplitDataSet		= "";
	private String m_strSplitRow			= "";
	private String m_strSplitCol			= "";
	/**
	 * Connection parameters such as a JNDI name; NamedValueList finds them by name, ignoring case.
	 */
	private NamedValueList m_ParameterList	= new NamedValueList();

	public String fnGetName()
	{
		return m_strName;
	}

	public void fnSetName(String strName)
	{
		m_strName = strName;
	}

	public String fnGetDataSourceType()
	{
		return m_strDataSourceType;
	}

	public void fnSetDataSourceType(String strDataSourceType)
	{
		m_strDataSourceType = strDataSourceType;
	}

	public String fnGetDataCodePage()
	{
		return m_strDataCodePage;
	}

	public void fnSetDataCodePage(String strDataCodePage)
	{
		m_strDataCodePage = strDataCodePage;
	}

	public String fnGetAllTableList()
	{
		return m_strAllTableList;
	}

	public void fnSetAllTableList(String strAllTableList)
	{
		m_strAllTableList = strAllTableList;
	}

	public String fnGetDatabaseEncoding()
	{
		return m_strDatabaseEncoding;
	}

	public void fnSetDatabaseEncoding(String strDatabaseEncoding)
	{
		m_strDatabaseEncoding = strDatabaseEncoding;
	}

	public String fnGetSplitDataSet()
	{
		return m_strSplitDataSet;
	}

	public void fnSetSplitDataSet(String strSplitDataSet)
	{
		m_strSplitDataSet = strSplitDataSet;
	}

	public String fnGetSplitRow()
	{
		return m_strSplitRow;
	}

	public void fnSetSplitRow(String strSplitRow)
	{
		m_strSplitRow = strSplitRow;
	}

	public String fnGetSplitCol()
	{
		return m_strSplitCol;
	}

	public void fnSetSplitCol(String strSplitCol)
	{
		m_strSplitCol = strSplitCol;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this connection directly.
	 */
	public NamedValueList fnGetParameterList()
	{
		return m_ParameterList;
	}
}
