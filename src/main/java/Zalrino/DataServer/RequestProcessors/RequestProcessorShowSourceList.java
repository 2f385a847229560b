/*
 * Answers with the configured data source types as one string, each type followed by "[;]". Two
 * sources of types A and B give "A[;]B[;]". Source properties must load, or an exception is thrown
 * before any output. An info log entry with the client IP follows the response.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataSource;
import Zalrino.DataServer.Properties.DataSourceProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestShowSourceList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowSourceList
{
	public static void fnProcess(RequestShowSourceList reqShowSourceList, HttpServletResponse httpResponse, ServletContext servletContext, HttpSession httpSession) throws Exception
	{
		DataSourceProperties	dataSourceProperties	= null;
		DataSource				dataSource				= null;
		
		
		dataSourceProperties = PropertiesManager.fnGetInstance().fnLoadSourceProperties(servletContext);
		if ( dataSourceProperties == null )
			throw new Exception("can't find Source Properties");
		
		ResponseUtil.setContentType("xml", httpResponse);
				
		// Sources are read by position from 0 to count-1. With zero sources the body is an empty
		// string.
		int iDataSourceCount = dataSourceProperties.fnGetDataSourceCount();
		String sResponseData	= "";
		for (int  iIndex = 0 ;  iIndex < iDataSourceCount ;  iIndex++ )
		{
			dataSource = dataSourceProperties.fnGetDataSource(iIndex);
			// Null entries are skipped, so the number of separators equals the number of non-null
			// sources.
			if ( dataSource == null )
				continue;
			
			sResponseData += dataSource.fnGetType();
			sResponseData += "[;]";
		}
		
		ResponseUtil.print(sResponseData, httpResponse);
		
		String sLogString = "";
		sLogString += "    Client IP : " + reqShowSourceList.fnGetClientIP() + "\r\n";
		sLogString += "    Request   : Show Source List" + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLogString);
	}
}
