/*
 * Removes a named data connection. It loads the connection properties, looks up the connection by
 * the request's name, removes that object and saves the properties. It then answers "OK" and logs
 * the client IP and the connection name.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestDeleteConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorDeleteConnection {

	public static void fnProcess(RequestDeleteConnection P_rRequestDeleteConnection, HttpServletResponse P_rResponse, ServletContext P_rServletContext, HttpSession P_rHttpSession) throws Exception {
        DataConnectionProperties   L_rDataConnectionProperties   = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(P_rServletContext);
        if(L_rDataConnectionProperties == null)
        {
        	throw new Exception("can't find Connection Properties");
        }
        
        // 이미 등록된 Connection 인가 확인 
        DataConnection L_rDeleteDataConnection = L_rDataConnectionProperties.fnGetDataConnectionByName(P_rRequestDeleteConnection.fnGetConnectionName());
        // An unknown name throws, with the name in the message, before anything is removed or
        // saved.
        if(L_rDeleteDataConnection == null)
        {
        	throw new Exception("can't find Data Connection("+P_rRequestDeleteConnection.fnGetConnectionName()+")");
        }
        // Removal is by the DataConnection instance found above, not by the name string, so
        // exactly the entry the lookup returned is taken out.
        L_rDataConnectionProperties.fnRemoveDataConnection(L_rDeleteDataConnection); 
        
        // Saving after the removal writes the shortened list; "OK" follows only if the save does
        // not throw.
        PropertiesManager.fnGetInstance().fnSaveConnectionProperties(L_rDataConnectionProperties);
        
        // Respone
        ResponseUtil.print("OK", P_rResponse);
        
        String L_sLog   = "";
		       L_sLog  += "    Client IP : "+P_rRequestDeleteConnection.fnGetClientIP()+"\r\n";
		       L_sLog  += "    Request   : Delete Connection"+"\r\n";
		       L_sLog  += "    CoonectionName : "+P_rRequestDeleteConnection.fnGetConnectionName()+"\r\n";
		       
		LogWriter.fnGetInstance().fnWriteLogForInfo(L_sLog);
    }
}
