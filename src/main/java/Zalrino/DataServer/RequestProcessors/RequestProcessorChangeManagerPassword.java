/*
 * Changes the manager password only when the supplied old password equals the stored one. It loads
 * the server properties, sets and saves the new password, then prints "OK" and logs the client IP
 * at info level.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestChangeManagerPassword;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorChangeManagerPassword {

	public static void fnProcess(RequestChangeManagerPassword P_rRequestChangeManagerPassword, HttpServletResponse P_rResponse, ServletContext P_rServletContext, HttpSession P_rHttpSession) throws Exception {
        ServerProperties   L_rServerProperties   = PropertiesManager.fnGetInstance().fnLoadServerProperties(P_rServletContext);
        
        if(L_rServerProperties == null)
        {
        	throw new Exception("can't find Server Properties");
        }
        
        // On a mismatch it throws "Not Match Manager Password" without touching the properties, so
        // nothing is saved and no "OK" is written.
        if(L_rServerProperties.fnGetManagerPassword().equals(P_rRequestChangeManagerPassword.fnGetOldManagerPassword()))
        {
        	L_rServerProperties.fnSetManagerPassword(P_rRequestChangeManagerPassword.fnGetNewManagerPassword());
            // The save comes before the response, so "OK" is sent only after the new password has
            // been stored without an exception.
            PropertiesManager.fnGetInstance().fnSaveServerProperties(L_rServerProperties);

            ResponseUtil.print("OK", P_rResponse);

            String L_sLog   = "";
    		       L_sLog  += "    Client IP : "+P_rRequestChangeManagerPassword.fnGetClientIP()+"\r\n";
    		       L_sLog  += "    Request   : Change Manager Password"+"\r\n";
    		       
    		LogWriter.fnGetInstance().fnWriteLogForInfo(L_sLog);
        }
        else
        {
        	throw new Exception("Not Match Manager Password");
        }
    	
    }
}
