/*
 * A QueryList whose fnGetQueryType casts each entry to QueryType.
 */
package Zalrino.DataServer.ETC;

public class QueryTypeList extends QueryList
{
	public QueryType fnGetQueryType(int nIndex)
	{
		return (QueryType) fnGetQuery(nIndex);
	}
}
