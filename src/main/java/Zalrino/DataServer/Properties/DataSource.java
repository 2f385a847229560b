package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.NamedValueList;

/**
 * One entry of DataSource.properties: a source type, its accessor class and its parameters.
 */
public class DataSource
{
	private String m_strType				= "";
	private String m_strClassName			= "";
	private NamedValueList m_ParameterList	= new NamedValueList();

	public String fnGetType()
	{
		return m_strType;
	}

	public void fnSetType(String strType)
	{
		m_strType = strType;
	}

	public String fnGetClassName()
	{
		return m_strClassName;
	}

	public void fnSetClassName(String strClassName)
	{
		m_strClassName = strClassName;
	}

	public NamedValueList fnGetParameterList()
	{
		return m_ParameterList;
	}
}
