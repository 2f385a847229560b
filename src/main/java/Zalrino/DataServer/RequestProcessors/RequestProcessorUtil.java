/*
 * Shared helpers that resolve a connection name against the loaded connection and source
 * properties. Each connection lookup loads the connection properties from PropertiesManager and
 * throws when they or the named connection are missing. It then reads one setting: the parameter
 * list, a split string, or the data source type used to instantiate an accessor class by
 * reflection. fnGetServerProperties resolves the properties directory, hands it to
 * PropertiesManager, loads the server properties, and wraps any failure in one exception.
 * fnCheckLoginManager checks a session flag.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.DataSource;
import Zalrino.DataServer.Properties.DataSourceProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public class RequestProcessorUtil
{
//--------------------------------------------------------------------------------------
// fnCheckLoginManager
//--------------------------------------------------------------------------------------	
	public static void fnCheckLoginManager(HttpSession httpSession) throws Exception
	{
		String	sIsLoginManager		= "";
		
		// Passes only when the session attribute is exactly the string "OK". A missing attribute
		// or any other string throws "not login manager". A non-String attribute fails the cast
		// with a ClassCastException instead.
		sIsLoginManager	= (String)httpSession.getAttribute("IsLoginManager");
		if ( sIsLoginManager != null && sIsLoginManager.equals("OK") )
			return;
		
		throw new Exception("not login manager");
	}

//--------------------------------------------------------------------------------------
// fnGetDataAccessor
//--------------------------------------------------------------------------------------
	public static IDataAccessable fnGetDataAccessor(String sConnectionName, ServletContext servletContext) throws Exception
	{
		DataConnectionProperties 	connectionProperties	= null;
		DataSourceProperties		dataSourceProperties	= null;
		DataConnection				dataConnection			= null;
		DataSource					dataSource				= null;
		IDataAccessable				dataAccessable			= null;		
		Object						classObject				= null;
		
		// Both property sets are loaded before the name is looked up, so missing source properties
		// fail even for a valid connection name.
		connectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(servletContext);
		if ( connectionProperties == null )
			throw new Exception("can't find Connection Properties");

		dataSourceProperties = PropertiesManager.fnGetInstance().fnLoadSourceProperties(servletContext);
		if ( dataSourceProperties == null )
			throw new Exception("can't find Source Properties");
		
		dataConnection = connectionProperties.fnGetDataConnectionByName(sConnectionName);
		if ( dataConnection == null )
			throw new Exception("can't find Data Connection(" + sConnectionName + ")");
		
		// The connection's data source type is the key into the source properties, and the matched
		// source gives the accessor class name.
		dataSource = dataSourceProperties.fnGetDataSourceByType(dataConnection.fnGetDataSourceType());
		try
		{
			// The class is built with its no-argument constructor and cast to IDataAccessable. A
			// null source, an unknown class, a failed construction or a failed cast all land in
			// the catch below.
			classObject = Class.forName(dataSource.fnGetClassName()).newInstance();
			dataAccessable = (IDataAccessable)classObject;
		}
		catch(Exception e)
		{
			classObject = null;
			// The thrown message names only the data source type, not the class name or the
			// original cause.
			throw new Exception("can't create DataAccessor Class(" + dataConnection.fnGetDataSourceType() + ")");
		}
		
		return dataAccessable;
	}
	
//--------------------------------------------------------------------------------------
// fnGetConnectionParameterList
//--------------------------------------------------------------------------------------
	public static NamedValueList fnGetConnectionParameterList(String sConnectionName, ServletContext servletContext) throws Exception
	{
		DataConnectionProperties 	connectionProperties	= null;
		DataConnection				dataConnection			= null;
		
		connectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(servletContext);
		if ( connectionProperties == null )
			throw new Exception("can't find Connection Properties");
		
		dataConnection = connectionProperties.fnGetDataConnectionByName(sConnectionName);
		if ( dataConnection == null )
			throw new Exception("can't find Data Connection(" + sConnectionName + ")");
		
		// RequestProcessorShowTableListInConnection passes this list both to fnOpenDataConnection
		// and to fnGetTableInfoList.
		return dataConnection.fnGetParameterList();
	}	
//--------------------------------------------------------------------------------------
// fnGetConnectionDatasetSplit
//--------------------------------------------------------------------------------------
	public static String fnGetConnectionDatasetSplit(String sConnectionName, ServletContext servletContext) throws Exception
	{
		DataConnectionProperties connectionProperties = null;
		DataConnection dataConnection = null;
		String sSplit = "";
			
		connectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(servletContext);
		if ( connectionProperties == null )
			throw new Exception("can't find Connection Properties");

		dataConnection = connectionProperties.fnGetDataConnectionByName(sConnectionName);
		if ( dataConnection == null )
			throw new Exception("can't find Data Connection(" + sConnectionName + ")");
			
		// The dataset, row and column split getters differ only in which setting they read. These
		// are the values RequestProcessorUpdateConnection writes with fnSetSplitDataSet,
		// fnSetSplitRow and fnSetSplitCol.
		sSplit = dataConnection.fnGetSplitDataSet();
			
		return sSplit;
	}	
//--------------------------------------------------------------------------------------
// fnGetConnectionRowSplit
//--------------------------------------------------------------------------------------
	public static String fnGetConnectionRowSplit(String sConnectionName, ServletContext servletContext) throws Exception
	{
		DataConnectionProperties connectionProperties = null;
		DataConnection dataConnection = null;
		String sSplit = "";
			
		connectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(servletContext);
		if ( connectionProperties == null )
			throw new Exception("can't find Connection Properties");

		dataConnection = connectionProperties.fnGetDataConnectionByName(sConnectionName);
		if ( dataConnection == null )
			throw new Exception("can't find Data Connection(" + sConnectionName + ")");
			
		// Same lookup and failures as the dataset split, reading the row split instead.
		sSplit = dataConnection.fnGetSplitRow();
			
		return sSplit;
	}	
//--------------------------------------------------------------------------------------
// fnGetConnectionColSplit
//--------------------------------------------------------------------------------------
	public static String fnGetConnectionColSplit(String sConnectionName, ServletContext servletContext) throws Exception
	{
		DataConnectionProperties connectionProperties = null;
		DataConnection dataConnection = null;
		String sSplit = "";
			
		connectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(servletContext);
		if ( connectionProperties == null )
			throw new Exception("can't find Connection Properties");

		dataConnection = connectionProperties.fnGetDataConnectionByName(sConnectionName);
		if ( dataConnection == null )
			throw new Exception("can't find Data Connection(" + sConnectionName + ")");
			
		// Same lookup and failures again, reading the column split.
		sSplit = dataConnection.fnGetSplitCol();
			
		return sSplit;
	}	
//--------------------------------------------------------------------------------------
// fnGetServerProperties
//--------------------------------------------------------------------------------------
	public static ServerProperties fnGetServerProperties(ServletContext servletContext) throws Exception
	{
		ServerProperties serverProperties = null;
		String sPropertiesPath = "";
		String sRealPath = "";
		try
		{
			// The system property wins when it is set. Null and empty are treated alike, so an
			// empty value also falls back to the deployed root.
			sPropertiesPath = System.getProperty("zalrino.properties.dir");
			
			if ( sPropertiesPath == null )
				sPropertiesPath = "";
			
			if ( sPropertiesPath.equals("") )
			{
				// no explicit properties directory: fall back to the web application's conf folder
				sRealPath = servletContext.getRealPath("/").replaceAll("\\\\", "/");
	    		// getRealPath may use backslashes. replaceAll with the regex "\\\\" turns each one
	    		// into "/", so "C:\srv\app" becomes "C:/srv/app", and the slash added below gives
	    		// "C:/srv/app/WEB-INF/Zalrino/conf/".
	    		if ( !(sRealPath.substring(sRealPath.length()-1).equals("/")) )
	    		{
	    			sRealPath = sRealPath + "/";
	    		}
				sPropertiesPath = sRealPath + "WEB-INF/Zalrino/conf/";
				
			}
	        
    		// The path is handed to the shared PropertiesManager instance before the load that
    		// reads from it.
    		PropertiesManager.fnGetInstance().fnSetRealPath(sPropertiesPath);
    		serverProperties = PropertiesManager.fnGetInstance().fnLoadServerProperties(servletContext);
		}
		catch(Exception e)
		{
			// Every failure, including a null real path, is rethrown as one Exception that carries
			// the original message text.
			throw new Exception("RequestProcessorUtil:fnGetServerProperties -  Fail to load RexDataServer.properties - Exception Message : " + e.getMessage());
		}
		
		return serverProperties;
	}
//--------------------------------------------------------------------------------------	
}
