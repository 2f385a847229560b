/*
 * A FunctionInfo (schema and name) that also records a table type string.
 */
package Zalrino.DataServer.DataAccessors;

public class TableInfo extends FunctionInfo
{
	private String m_strType	= "";

	public String fnGetType()
	{
		return m_strType;
	}

	public void fnSetType(String strType)
	{
		m_strType = strType;
	}
}
