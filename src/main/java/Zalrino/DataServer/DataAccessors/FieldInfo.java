/*
 * Holds one column's name, type and size as strings, each empty until set; ParameterInfo extends
 * it with a parameter type for function parameters.
 */
package Zalrino.DataServer.DataAccessors;

public class FieldInfo
{
	private String m_strName	= "";
	private String m_strType	= "";
	private String m_strSize	= "";

	public String fnGetName()
	{
		return m_strName;
	}

	public void fnSetName(String strName)
	{
		m_strName = strName;
	}

	public String fnGetType()
	{
		return m_strType;
	}

	public void fnSetType(String strType)
	{
		m_strType = strType;
	}

	public String fnGetSize()
	{
		return m_strSize;
	}

	public void fnSetSize(String strSize)
	{
		m_strSize = strSize;
	}
}
