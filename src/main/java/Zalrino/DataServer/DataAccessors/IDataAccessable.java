/*
 * Declares what a database accessor offers: opening and closing a connection, listing tables, a
 * table's fields, functions and a function's parameters, and opening a record set from SQL or a
 * function call, then reading its field list and its rows.
 */
package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueTypeList;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A database accessor: DataSource.properties names the implementing class of each source type.
 */
public interface IDataAccessable
{
	public void fnOpenDataConnection(NamedValueList cnValueList, HttpServletRequest req, HttpServletResponse res, ServletContext app, HttpSession ses) throws Exception;

	public void fnCloseDataConnection() throws Exception;

	/**
	 * Takes the connection parameters again, separately from those given when the connection was
	 * opened.
	 */
	public Vector fnGetTableInfoList(NamedValueList cnValueList) throws Exception;

	public Vector fnGetFieldInfoListInTable(String schemaName, String tableName) throws Exception;

	public Vector fnGetFunctionInfoList() throws Exception;

	public Vector fnGetParameterInfoListInFunction(String schemaName, String functionName) throws Exception;

	public void fnOpenRecordSetBySQL(String strSQL) throws Exception;

	/**
	 * The NamedValueTypeList overloads take parameters that carry a type string as well as a name
	 * and value; the NamedValueList overloads take name and value only.
	 */
	public void fnOpenRecordSetBySQL(String strSQL, NamedValueTypeList ntvList) throws Exception;

	/**
	 * strKey is passed through as given; Query.fnGetFunctionResultKey is the field of that name
	 * that requests fill.
	 */
	public void fnOpenRecordSetByFunction(String strFunction, NamedValueList ntvList, String strKey) throws Exception;

	public void fnOpenRecordSetByFunction(String strFunction, NamedValueTypeList ntvList, String strKey) throws Exception;

	public Vector fnGetRecordSetFieldInfoList() throws Exception;

	public void fnCloseRecordSet() throws Exception;

	public void fnCloseStatement() throws Exception;

	/**
	 * Returns a Vector for the next row; DBUtil.fnGetCurrentRowDataListFromJDBCResultSet builds
	 * such a row as Strings, with "" for null.
	 */
	public Vector fnGetNextRowDataList() throws Exception;
}
