/*
 * Holds one name and value string pair, both empty until set; NamedValueList finds values by name,
 * ignoring case.
 */
package Zalrino.DataServer.ETC;

public class NamedValue
{
	private String m_strName	= "";
	private String m_strValue	= "";

	public String fnGetName()
	{
		return m_strName;
	}

	public void fnSetName(String strName)
	{
		m_strName = strName;
	}

	public String fnGetValue()
	{
		return m_strValue;
	}

	public void fnSetValue(String strValue)
	{
		m_strValue = strValue;
	}
}
