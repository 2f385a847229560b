package Zalrino.DataServer.ETC;

/**
 * A NamedValueList whose entries are NamedValueType (name, value, type).
 */
public class NamedValueTypeList extends NamedValueList
{
	public NamedValueType fnGetNamedValueType(int nIndex)
	{
		return (NamedValueType) fnGetNamedValue(nIndex);
	}
}
