package Zalrino.DataServer.ETC;

import java.util.Vector;

public class NamedValueList
{
	private Vector m_List = new Vector();

	public int fnGetSize()
	{
		return m_List.size();
	}

	public NamedValue fnGetNamedValue(int nIndex)
	{
		return (NamedValue) m_List.elementAt(nIndex);
	}

	public void fnAddNamedValue(NamedValue NV)
	{
		m_List.add(NV);
	}

	public void fnRemoveAll()
	{
		m_List.removeAllElements();
	}

	/**
	 * Returns the value of the first entry whose name matches ignoring case, or null when none does.
	 */
	public String fnGetValueByName(String strName)
	{
		for (int nIndex = 0; nIndex < fnGetSize(); nIndex++)
		{
			if (fnGetNamedValue(nIndex).fnGetName().equalsIgnoreCase(strName))
			{
				return fnGetNamedValue(nIndex).fnGetValue();
			}
		}
		return null;
	}
}
