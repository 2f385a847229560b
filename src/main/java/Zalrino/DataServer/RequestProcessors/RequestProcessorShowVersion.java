/*
 * Returns a small XML document holding a fixed server version string and a compiler JDK label
 * inside report-server-info. The encoding in the XML declaration comes from the server's response
 * data encoding, and UTF-8 is used when that is null. Loading the server properties through
 * RequestProcessorUtil.fnGetServerProperties also hands the resolved properties path to
 * PropertiesManager. One info log entry follows the response.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowVersion;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowVersion
{
	public static void fnProcess(RequestShowVersion reqShowVersion, HttpServletResponse httpResponse, ServletContext servletContext, HttpSession httpSession) throws Exception
	{
		// Both values are fixed in code and are not read from the properties.
		String serverVersion = "20141216";
		String compileJdk = "1.5";
		String sResponseData	= "";
		ServerProperties	serverProperties	= null;
		
		serverProperties = RequestProcessorUtil.fnGetServerProperties(servletContext); 
		// For example, an encoding of "ISO-8859-1" yields "<?xml version='1.0'
		// encoding='ISO-8859-1'?>".
		if ( serverProperties.fnGetResponseDataEncoding() != null )
			sResponseData += "<?xml version='1.0' encoding='" + serverProperties.fnGetResponseDataEncoding() + "'?>";
		else 
			sResponseData += "<?xml version='1.0' encoding='UTF-8'?>";
		sResponseData += "<report-server-info><server-version>" + serverVersion + "</server-version><compiler-jdk>" + compileJdk
				+ "</compiler-jdk></report-server-info>";
		ResponseUtil.setContentType("xml", httpResponse);
		ResponseUtil.print(sResponseData, httpResponse);

		String sLogString = "";
		sLogString += "    Client IP : " + reqShowVersion.fnGetClientIP() + "\r\n";
		sLogString += "    Request   : Show Version" + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLogString);
	}
}
