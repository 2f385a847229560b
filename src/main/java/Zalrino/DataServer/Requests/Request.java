/*
 * Carries every parameter a request can hold. The fields are package-private, so
 * WebParameterAnalyzer in this package writes them directly, and outside code only reads them
 * through the getters. Each default here matches the default the analyzer passes, so an absent
 * parameter gives the same value whether or not the analyzer ran. Subclasses add nothing; only
 * their names matter.
 */
package Zalrino.DataServer.Requests;

import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.QueryList;
import Zalrino.DataServer.ETC.QueryTypeList;

/**
 * The parameters of one HTTP request, filled by WebParameterAnalyzer. Each request has a
 * subclass named after its processor.
 */
public abstract class Request
{
	/**
	 * Set from getRemoteAddr, never from a parameter, and never decrypted.
	 */
	String			m_strClientIP				= "";
	String			m_strConnectionName			= "";
	String			m_strSourceType				= "";
	String			m_strDataCodePage			= "";
	String			m_strSplitDataSet			= "";
	String			m_strSplitRow				= "";
	String			m_strSplitCol				= "";
	String			m_strOwner					= "";
	String			m_strTableName				= "";
	String			m_strFunctionName			= "";
	String			m_strManagerPassword		= "";
	String			m_strOldManagerPassword		= "";
	String			m_strNewManagerPassword		= "";
	String			m_strRebName				= "";
	/**
	 * "None" unless OUTPUTENCRYPT is given; the tests send DES to get per-value encrypted output.
	 */
	String			m_strOutputEncrypt			= "None";
	/**
	 * 1 unless OUTPUTTYPE is given; in the tests, 2 returns only the field list and 3 returns
	 * field lists and rows together.
	 */
	int				m_nOutputType				= 1;
	NamedValueList	m_ConnectionParameterList	= new NamedValueList();
	/**
	 * Holds QueryType entries in Q1, Q2 order; both query-list getters return this same object.
	 */
	QueryTypeList	m_QueryTypeList				= new QueryTypeList();

	public String fnGetClientIP()
	{
		return m_strClientIP;
	}

	public String fnGetConnectionName()
	{
		return m_strConnectionName;
	}

	public String fnGetSourceType()
	{
		return m_strSourceType;
	}

	public String fnGetDataCodePage()
	{
		return m_strDataCodePage;
	}

	public String fnGetSplitDataSet()
	{
		return m_strSplitDataSet;
	}

	public String fnGetSplitRow()
	{
		return m_strSplitRow;
	}

	public String fnGetSplitCol()
	{
		return m_strSplitCol;
	}

	public String fnGetOwner()
	{
		return m_strOwner;
	}

	public String fnGetTableName()
	{
		return m_strTableName;
	}

	public String fnGetFunctionName()
	{
		return m_strFunctionName;
	}

	public String fnGetManagerPassword()
	{
		return m_strManagerPassword;
	}

	public String fnGetOldManagerPassword()
	{
		return m_strOldManagerPassword;
	}

	public String fnGetNewManagerPassword()
	{
		return m_strNewManagerPassword;
	}

	public String fnGetRebName()
	{
		return m_strRebName;
	}

	public String fnGetOutputEncrypt()
	{
		return m_strOutputEncrypt;
	}

	public int fnGetOutputType()
	{
		return m_nOutputType;
	}

	public NamedValueList fnGetConnectionParameterList()
	{
		return m_ConnectionParameterList;
	}

	/**
	 * Returns the same list as fnGetQueryTypeList, typed as the base class.
	 */
	public QueryList fnGetQueryList()
	{
		return m_QueryTypeList;
	}

	public QueryTypeList fnGetQueryTypeList()
	{
		return m_QueryTypeList;
	}
}
