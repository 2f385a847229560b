package Zalrino.DataServer.ETC;

/**
 * A query whose parameters also carry their type (name, value, type).
 */
public class QueryType extends Query
{
	public NamedValueTypeList fnGetFunctionParameterList()
	{
		return m_ParameterList;
	}
}
