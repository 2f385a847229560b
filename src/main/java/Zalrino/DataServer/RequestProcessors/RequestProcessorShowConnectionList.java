/*
 * Lists the stored data connections as one text response. It loads the connection properties and
 * walks them by index, appending each connection's name, source type, code page and three split
 * settings. It then prints the text and logs the client IP.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestShowConnectionList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowConnectionList {
	
    public static void fnProcess(RequestShowConnectionList P_rRequestShowConnectionList, HttpServletResponse P_rResponse, ServletContext P_rServletContext, HttpSession P_rHttpSession) throws Exception {
        DataConnectionProperties   L_rDataConnectionProperties   = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(P_rServletContext);
        if(L_rDataConnectionProperties == null)
        {
        	throw new Exception("can't find Connection Properties");
        }
        
        // create connection list info
        String            L_sResponse              = "";
        int				  L_iConnectionCount	   = L_rDataConnectionProperties.fnGetDataConnectionCount();
        
        // Each non-null connection adds six fields joined by "[,]" and closed with "[;]". For
        // example, a connection c1 of type t1 with code page p and split values x, y, z becomes
        // "c1[,]t1[,]p[,]x[,]y[,]z[;]". With no connections the response is an empty string.
        for(int i = 0; i < L_iConnectionCount; ++i)
        {
        	DataConnection   L_rDataConnection   = L_rDataConnectionProperties.fnGetDataConnection(i);
        	// Null slots are skipped entirely, so they leave no empty record or stray separator in
        	// the output.
        	if(L_rDataConnection != null)
        	{
        		L_sResponse += L_rDataConnection.fnGetName();
                L_sResponse += "[,]"+L_rDataConnection.fnGetDataSourceType();
                L_sResponse += "[,]"+L_rDataConnection.fnGetDataCodePage();
                L_sResponse += "[,]"+L_rDataConnection.fnGetSplitDataSet();
                L_sResponse += "[,]"+L_rDataConnection.fnGetSplitRow();
                L_sResponse += "[,]"+L_rDataConnection.fnGetSplitCol();

                L_sResponse += "[;]";
        	}
        }
        
        ResponseUtil.print(L_sResponse, P_rResponse);
        
        String             L_sLog            = "";
	    		    	        L_sLog  += "    Client IP : "+P_rRequestShowConnectionList.fnGetClientIP()+"\r\n";
	    		    	        L_sLog  += "    Request   : Show Connection List"+"\r\n";
	        
	    		    	LogWriter.fnGetInstance().fnWriteLogForInfo(L_sLog);
    }
}
