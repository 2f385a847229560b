/*
 * Builds a short HTML page describing the running server: version, servlet container info, install
 * path, properties directory and logging settings. Server properties are loaded first, and a null
 * result aborts the request with an exception before anything is written. The properties directory
 * shown comes from the zalrino.properties.dir system property or, when that is unset or empty,
 * from the application's WEB-INF/Zalrino/conf/ folder, resolved the same way
 * RequestProcessorUtil.fnGetServerProperties resolves it. After the page is printed, one info log
 * entry records the client IP.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowServerInfo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowServerInfo
{
	public static void fnProcess(RequestShowServerInfo reqShowServerInfo, HttpServletResponse httpResponse, ServletContext servletContext, HttpSession httpSession) throws Exception
	{
		ServerProperties	serverProperties	= null;
		String				sPropertiesPath	 	= "";
		String				sRealPath			= "";
		

		serverProperties = PropertiesManager.fnGetInstance().fnLoadServerProperties(servletContext);
		if ( serverProperties == null )
			throw new Exception("can't find Server Properties");
		
		
		// The content type is set before anything is printed to the response.
		ResponseUtil.setContentType("html", httpResponse);

        sPropertiesPath = System.getProperty("zalrino.properties.dir");
        if ( sPropertiesPath == null )
        	sPropertiesPath = "";
        if ( sPropertiesPath.equals("") )
        {
        	// no explicit properties directory: fall back to the web application's conf folder
        	sRealPath = servletContext.getRealPath("/").replaceAll("\\\\", "/");
    		// Forces a trailing slash, so a root of "C:\srv\app" becomes "C:/srv/app/" and the
    		// conf suffix joins as "C:/srv/app/WEB-INF/Zalrino/conf/".
    		if ( !(sRealPath.substring(sRealPath.length()-1).equals("/")) )
    		{
    			sRealPath = sRealPath + "/";
    		}
    		sPropertiesPath = sRealPath + "WEB-INF/Zalrino/conf/";	
        }
		
		String sHtmlString	= "";
		// Each line ends with <BR> for the browser and CRLF in the raw text; the last line has no
		// <BR>.
		sHtmlString	+= "version: " + serverProperties.fnGetVersion() + "<BR>" +"\r\n";
		sHtmlString += "license: <BR>" + "\r\n";
		sHtmlString += "WAS Info: " + servletContext.getServerInfo() + "<BR>" + "\r\n";
		// The install path is computed again here with backslashes turned into slashes, but
		// without the trailing slash added above.
		sHtmlString += "Install Path: " + servletContext.getRealPath("/").replace('\\', '/') + "<BR>" +"\r\n";
		sHtmlString += "Properties Path: " + sPropertiesPath.replace('\\', '/') + "<BR>" +"\r\n";
		sHtmlString += "Log Type: " + serverProperties.fnGetLogType() + "<BR>" + "\r\n";
		sHtmlString += "Log Path: " + serverProperties.fnGetLogPath() + "\r\n";

		ResponseUtil.print(sHtmlString, httpResponse);
		
		String sLogString = "";
		sLogString += "    Client IP : " + reqShowServerInfo.fnGetClientIP() + "\r\n";
		sLogString += "    Request   : Show Version" + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLogString);
	}
}
