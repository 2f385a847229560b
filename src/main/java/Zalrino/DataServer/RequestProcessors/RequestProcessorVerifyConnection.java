/*
 * Checks a named connection against the stored configuration and answers with two CRLF-terminated
 * lines: its data source type, then its data code page. Nothing is opened; only the stored
 * settings are read. Missing connection properties or an unknown name throw before any output, so
 * a printed response means the lookup succeeded. An info log entry with the client IP and
 * connection name follows.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestVerifyConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorVerifyConnection
{
	public static void fnProcess(RequestVerifyConnection reqVerifyConnection, HttpServletResponse httpResponse, ServletContext servletContext, HttpSession httpSession) throws Exception
	{
		DataConnectionProperties connectionProperties	= null;
		DataConnection			dataConnection			= null;
	
		connectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(servletContext);
		if ( connectionProperties == null )
			throw new Exception("can't find Connection Properties");
		
		dataConnection = connectionProperties.fnGetDataConnectionByName(reqVerifyConnection.fnGetConnectionName());
		if ( dataConnection == null )
			throw new Exception("can't find Data Connection(" + reqVerifyConnection.fnGetConnectionName() + ")");
		
		String sResponseData = "";
		// Line order matters to the reader of this response: the type comes first and the code
		// page second.
		sResponseData += dataConnection.fnGetDataSourceType() +"\r\n";
		sResponseData += dataConnection.fnGetDataCodePage() + "\r\n";
		
		// No content type is set here, unlike the other processors.
		ResponseUtil.print(sResponseData, httpResponse);
		
		
		String sLogString = "";
		sLogString += "    Client IP : " + reqVerifyConnection.fnGetClientIP() + "\r\n";
		sLogString += "    Request   : Verify Connection" + "\r\n";
		sLogString += "    ConnectionName : " + reqVerifyConnection.fnGetConnectionName() + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLogString);
	}		
}
