/*
 * Runs the same manager password check as the plain login processor but also returns a value. On a
 * match it sets "IsLoginManager" to "OK" in the session, logs the client IP, prints "OK" and
 * returns "OK".
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestLoginManagerOK;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorLoginManagerOK {
	
    public static String fnProcess(RequestLoginManagerOK P_rRequestLoginManagerOK, HttpServletResponse P_rResponse, ServletContext P_rServletContext, HttpSession P_rHttpSession) throws Exception {
    	String L_sReturnValue = "";
    	ServerProperties   L_rServerProperties   = PropertiesManager.fnGetInstance().fnLoadServerProperties(P_rServletContext);
    	
    	if(L_rServerProperties == null)
    	{
    		throw new Exception("can't find Server Properties");
    	}
    	
    	// A mismatch throws, so the method never returns normally with the initial empty string;
    	// every normal return yields "OK".
    	if(L_rServerProperties.fnGetManagerPassword().equals(P_rRequestLoginManagerOK.fnGetManagerPassword()))
    	{
    		P_rHttpSession.setAttribute("IsLoginManager", "OK");
    		L_sReturnValue = "OK";
    		
    		String L_sLog   = "";
		       L_sLog  += "    Client IP : "+P_rRequestLoginManagerOK.fnGetClientIP()+"\r\n";
		       L_sLog  += "    Request   : Login Manager"+"\r\n";
		       
			// Here the log is written before the response, the reverse of the plain login
			// processor, so a logging failure prevents "OK" from being printed.
			LogWriter.fnGetInstance().fnWriteLogForInfo(L_sLog);
			
			ResponseUtil.print("OK", P_rResponse);
    	}
    	else
    	{
    		throw new Exception("not match manager password");
    	}
    	return L_sReturnValue;
    			
    }
}
