/*
 * A NamedValue that also carries a type string, left empty when parsed text gives none.
 */
package Zalrino.DataServer.ETC;

public class NamedValueType extends NamedValue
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
