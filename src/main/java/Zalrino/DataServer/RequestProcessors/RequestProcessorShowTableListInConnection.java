/*
 * Lists the tables reachable through a named connection. The connection name picks a data accessor
 * class and its parameter list through RequestProcessorUtil. The accessor is opened and asked for
 * its table info, and it is closed in the finally block whenever it was created. Each table
 * becomes "schema[,]name[,]type", with entries joined by "[;]". Exceptions raised while building
 * the list are caught, not rethrown. The finally block then sends an error body with a failure
 * header and writes an error log, or writes an info log naming the connection on success.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.DataAccessors.TableInfo;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Requests.RequestShowTableListInConnection;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowTableListInConnection
{
	public static void fnProcess(RequestShowTableListInConnection reqShowTableListInConnection, HttpServletRequest httpRequest, HttpServletResponse httpResponse, ServletContext servletContext, HttpSession httpSession) throws Exception
	{
		IDataAccessable			dataAccessable		= null;
		NamedValueList			connectionParameterList	= null;
		TableInfo				tableInfo			= null;
		StringBuffer			sbResponseData		= null;
		boolean					bIsError			= false;
		String					sErrorMessage		= "";
		

		
		try
		{
			// fnGetDataAccessor already throws when the configuration or the class cannot be
			// resolved. This check only covers a null result.
			dataAccessable = RequestProcessorUtil.fnGetDataAccessor(reqShowTableListInConnection.fnGetConnectionName(), servletContext);
			if ( dataAccessable == null )
				throw new Exception("can't create DataAccessor Class(" + reqShowTableListInConnection.fnGetConnectionName() + ")");
			
			connectionParameterList  = RequestProcessorUtil.fnGetConnectionParameterList(reqShowTableListInConnection.fnGetConnectionName(), servletContext);
			// The connection must be opened before fnGetTableInfoList is called, and the same
			// parameter list goes to both calls.
			dataAccessable.fnOpenDataConnection(connectionParameterList, httpRequest, httpResponse, servletContext, httpSession);
			Vector vecTableInfo = dataAccessable.fnGetTableInfoList(connectionParameterList);
			ResponseUtil.setContentType("html", httpResponse);
			
			int vecTableInfoSize = vecTableInfo.size();
			sbResponseData = new StringBuffer();
			for ( int iIndex = 0 ; iIndex < vecTableInfoSize ; iIndex++)
			{
				// Vector elements are cast to TableInfo; a null element is skipped and contributes
				// nothing.
				tableInfo = (TableInfo) vecTableInfo.get(iIndex);
				if ( tableInfo == null)
					continue;
				sbResponseData.append(tableInfo.fnGetSchema());
				sbResponseData.append("[,]");
				sbResponseData.append(tableInfo.fnGetName());
				sbResponseData.append("[,]");
				sbResponseData.append(tableInfo.fnGetType());
				
				// The separator goes only after entries that are not last by index. For three
				// tables, indices 0 and 1 get "[;]" and index 2 does not, giving
				// "s[,]t1[,]T[;]s[,]t2[,]T[;]s[,]t3[,]T".
				if ( iIndex < vecTableInfoSize -1 )
					sbResponseData.append("[;]");				
			}//End of For Loop
			ResponseUtil.print(sbResponseData.toString(), httpResponse);
		}
		catch(Exception e)
		{
			bIsError	= true;
			sErrorMessage = "RequestProcessorShowTableListInConnection " + e.getMessage();
		}
		finally
		{
			if ( dataAccessable != null )
			{
				// Close failures are swallowed so they cannot replace the recorded error or stop
				// the logging below.
				try { dataAccessable.fnCloseDataConnection(); } catch (Exception e) {}
			}
			
			if ( bIsError == true )
			{
				// The error body carries the message HTML-escaped, while the log below keeps it
				// raw together with the request parameters from LogWriter.fnMakeLog.
				ResponseUtil.setContentType("html", httpResponse);
				// Marks the response as failed through the "RexServer-Result" header with value
				// "$FAIL", in addition to the "Error : " body text.
				httpResponse.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(sErrorMessage), httpResponse);
				
				String sLogString = "";
				sLogString += "    Client IP : " + reqShowTableListInConnection.fnGetClientIP() + "\r\n";
				sLogString += "    Parameter : " + LogWriter.fnMakeLog(httpRequest) + "\r\n";
				sLogString += "    Error     : " + sErrorMessage + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(sLogString);
			}
			else
			{
				String sLogString = "";
				sLogString += "    Client IP : " + reqShowTableListInConnection.fnGetClientIP() + "\r\n";
				sLogString += "    Request   : Show Table  List In Connection" + "\r\n";
				sLogString += "    ConnectionName : " + reqShowTableListInConnection.fnGetConnectionName() + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForInfo(sLogString);
			}
			
			
		}		
		
		
	}
}
