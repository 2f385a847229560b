/*
 * Replaces the stored settings of one data connection with values from an update request, then
 * saves them. The named connection is looked up in the loaded connection properties. Its code page
 * and its dataset, row and column split settings are overwritten, and its parameter list is
 * emptied and refilled from the request. The whole connection properties object is then saved
 * through PropertiesManager before "OK" is printed. Missing properties or an unknown connection
 * name throw before anything is changed.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestUpdateConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorUpdateConnection
{
	public static void fnProcess(RequestUpdateConnection reqUpdateConnection, HttpServletResponse httpResponse, ServletContext servletContext, HttpSession httpSession) throws Exception
	{
		DataConnectionProperties connectionProperties	= null;
		DataConnection			dataConnection			= null;
		NamedValue				connectionParam			= null;
		NamedValue				namedValue_				= null;
		int						iParamSize 				= 0;
		
		connectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(servletContext);
		if ( connectionProperties == null )
			throw new Exception("can't find Connection Properties");
		
		dataConnection = connectionProperties.fnGetDataConnectionByName(reqUpdateConnection.fnGetConnectionName());
		if ( dataConnection == null )
			throw new Exception("can't find Data Connection(" + reqUpdateConnection.fnGetConnectionName() + ")");
		
		
		dataConnection.fnSetDataCodePage(reqUpdateConnection.fnGetDataCodePage());
		dataConnection.fnSetSplitDataSet(reqUpdateConnection.fnGetSplitDataSet());
		dataConnection.fnSetSplitRow(reqUpdateConnection.fnGetSplitRow());
		dataConnection.fnSetSplitCol(reqUpdateConnection.fnGetSplitCol());
		
		
		// Clearing first makes this a full replacement. Parameters absent from the request are
		// dropped, and the stored order follows the request order.
		dataConnection.fnGetParameterList().fnRemoveAll();
		iParamSize = reqUpdateConnection.fnGetConnectionParameterList().fnGetSize();
		for ( int iIndex = 0 ; iIndex < iParamSize ; iIndex++ )
		{
			connectionParam = reqUpdateConnection.fnGetConnectionParameterList().fnGetNamedValue(iIndex);
			// The stored list receives new NamedValue objects holding the request's names and
			// values, not the request's own instances.
			namedValue_ = new NamedValue();
			namedValue_.fnSetName(connectionParam.fnGetName());
			namedValue_.fnSetValue(connectionParam.fnGetValue());
			dataConnection.fnGetParameterList().fnAddNamedValue(namedValue_);
		}
		// Saving happens only after every field and parameter is set. If it throws, "OK" is not
		// printed and no log entry is written, even though the in-memory connection already holds
		// the new values.
		PropertiesManager.fnGetInstance().fnSaveConnectionProperties(connectionProperties);
		ResponseUtil.print("OK", httpResponse);
		
		String sLogString = "";
		sLogString += "    Client IP : " + reqUpdateConnection.fnGetClientIP() + "\r\n";
		sLogString += "    Request   : Update Connection" + "\r\n";
		sLogString += "    ConnectionName : " + reqUpdateConnection.fnGetConnectionName() + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLogString);
	}
}
