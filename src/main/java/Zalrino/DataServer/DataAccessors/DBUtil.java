package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.StringEncoding;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.PropertiesManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.sql.DataSource;

public class DBUtil
{
	/**
	 * Looks the name up with JNDI and takes a connection from that DataSource.
	 */
	public static Connection fnLookupConnectionFromConnectionPool(String strJNDIName) throws Exception
	{
		DataSource dataSource = null;

		try
		{
			dataSource = (DataSource) new InitialContext().lookup(strJNDIName);
		}
		catch (Exception e)
		{
			throw new Exception("can't find DataSource(" + strJNDIName + ") : " + e.getMessage());
		}

		return dataSource.getConnection();
	}

	/**
	 * Returns the current row as Strings, "" for a null value.
	 */
	public static Vector fnGetCurrentRowDataListFromJDBCResultSet(ResultSet rs) throws Exception
	{
		Vector rowDataList = new Vector();

		for (int i = 1, nColCount = rs.getMetaData().getColumnCount(); i <= nColCount; i++)
		{
			String strValue = rs.getString(i);
			rowDataList.add(strValue == null ? "" : strValue);
		}

		return rowDataList;
	}

	/**
	 * Converts a value from the connection's DatabaseEncoding to its DataCodePage.
	 */
	public static String convertEncoding(String strConnectionName, String strValue, ServletContext context) throws Exception
	{
		DataConnection dataConnection = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(context).fnGetDataConnectionByName(strConnectionName);

		return StringEncoding.fnChangeCodePage(strValue, dataConnection.fnGetDatabaseEncoding(), dataConnection.fnGetDataCodePage());
	}
}
