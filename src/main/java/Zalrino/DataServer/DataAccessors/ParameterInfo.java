/*
 * A FieldInfo that also records a parameter type string, empty until set.
 */
package Zalrino.DataServer.DataAccessors;

public class ParameterInfo extends FieldInfo
{
	private String m_strParameterType	= "";

	public String fnGetParameterType()
	{
		return m_strParameterType;
	}

	public void fnSetParameterType(String strParameterType)
	{
		m_strParameterType = strParameterType;
	}
}
