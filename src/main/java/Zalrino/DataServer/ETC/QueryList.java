/*
 * Keeps queries in the order added; indices start at 0, and elementAt throws for an index out of
 * range.
 */
package Zalrino.DataServer.ETC;

import java.util.Vector;

public class QueryList
{
	private Vector m_List = new Vector();

	public int fnGetSize()
	{
		return m_List.size();
	}

	public Query fnGetQuery(int nIndex)
	{
		return (Query) m_List.elementAt(nIndex);
	}

	public void fnAddQuery(Query query)
	{
		m_List.add(query);
	}
}
