/*
 * Reloads the server, source, connection and license properties through the PropertiesManager's
 * forced loaders, then answers "OK" and logs the client IP.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestLoadPropertiesForce;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorLoadPropertiesForce {
	
    public static void fnProcess(RequestLoadPropertiesForce P_rRequestLoadPropertiesForce, HttpServletResponse P_rResponse, ServletContext P_rServletContext, HttpSession P_rHttpSession) throws Exception {
        // The four loaders run one after another. If one throws, the loaders after it are skipped
        // and no "OK" is written, while the sets already reloaded stay reloaded.
        PropertiesManager.fnGetInstance().fnLoadServerPropertiesForce(P_rServletContext);
        PropertiesManager.fnGetInstance().fnLoadSourcePropertiesForce(P_rServletContext);
        PropertiesManager.fnGetInstance().fnLoadConnectionPropertiesForce(P_rServletContext);
        PropertiesManager.fnGetInstance().fnLoadLicensePropertiesForce(P_rServletContext);

        // Response
        ResponseUtil.print("OK", P_rResponse);
        
        String L_sLog   = "";
		       L_sLog  += "    Client IP : "+P_rRequestLoadPropertiesForce.fnGetClientIP()+"\r\n";
		       L_sLog  += "    Request   : Load Properties Force"+"\r\n";
		       
		LogWriter.fnGetInstance().fnWriteLogForInfo(L_sLog);
    }
	
}
