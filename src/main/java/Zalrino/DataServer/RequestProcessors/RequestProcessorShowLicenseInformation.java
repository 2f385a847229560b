/*
 * Builds an XML description of the license: a validity status, fixed records for license number,
 * customer, dates and project, one record per allowed IP address with their count, and the allowed
 * CPU count. License properties come from PropertiesManager, and the XML declaration uses the
 * server's configured response encoding when one is set, otherwise UTF-8. The whole document is
 * built as one string and printed at once, then an info log entry records the client IP. There is
 * no try/catch here, so any exception propagates to the caller.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.LicenseProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowLicenseInformation;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowLicenseInformation {

	public static void fnProcess(RequestShowLicenseInformation request_license_information, HttpServletResponse servlet_response,
			ServletContext servlet_context, HttpSession servlet_session) throws Exception {
		String[] temp = null;
		// A null result throws before the content type is set or anything is printed, so the
		// caller gets the exception with no body written.
		LicenseProperties license_properties = PropertiesManager.fnGetInstance().fnLoadLicenseProperties(servlet_context);
		if (license_properties == null) {
			throw new Exception("Can't find License Properties.");
		}
		ResponseUtil.setContentType("xml", servlet_response);

		// An empty string from fnCheck means the license is valid; any other text is treated as
		// the reason it is not and is placed in a status element with use="0".
		String license_message = license_properties.fnCheck();
		String response = "";
		
		// The configured encoding only changes the text of the XML declaration; the body itself is
		// written by ResponseUtil.print.
		ServerProperties _serverProperties = RequestProcessorUtil.fnGetServerProperties(servlet_context);// encoding 값 적용
		if(_serverProperties.fnGetResponseDataEncoding() != null){
			response += "<?xml version='1.0' encoding='" + _serverProperties.fnGetResponseDataEncoding() + "'?>";
		}else{
			response += "<?xml version='1.0' encoding='UTF-8'?>";
		}
		
		response += "<license>\r\n";
		if (license_message.equals("")) {
			// The valid case uses use="1" and a fixed Korean message instead of the empty check
			// result.
			response += "<status use=\"1\"><![CDATA[라이선스가 유효합니다.]]></status>\r\n";
		} 
		else
		{
			response += "<status use=\"0\"><![CDATA[" + license_message + "]]></status>" + "\r\n";
		}
		// Each record pairs an id attribute with a display label in text and the license value in
		// value, both wrapped in CDATA.
		response += "<records>\r\n";
		response += "	<record id=\"licenseno\">\r\n";
		response += "		<text><![CDATA[License Number]]></text>\r\n";
		response += "		<value><![CDATA[" + license_properties.fnGetLicenseNo() + "]]></value>" + "\r\n";
		response += "	</record>\r\n";
		response += "	<record id=\"customer\">\r\n";
		response += "		<text><![CDATA[End-User Name]]></text>\r\n";
		response += "		<value><![CDATA[" + license_properties.fnGetCustomer() + "]]></value>" + "\r\n";
		response += "	</record>\r\n";
		response += "	<record id=\"issuedate\">\r\n";
		response += "		<text><![CDATA[Effective Date]]></text>\r\n";
		response += "		<value><![CDATA[" + license_properties.fnGetIssueDate() + "]]></value>" + "\r\n";
		response += "	</record>\r\n";
		response += "	<record id=\"expiredate\">\r\n";
		response += "		<text><![CDATA[Expire Date]]></text>\r\n";
		response += "		<value><![CDATA[" + license_properties.fnGetExpireDate() + "]]></value>" + "\r\n";
		response += "	</record>\r\n";
		response += "	<record id=\"project\">\r\n";
		response += "		<text><![CDATA[Project]]></text>\r\n";
		response += "		<value><![CDATA[" + license_properties.fnGetProject() + "]]></value>" + "\r\n";
		response += "	</record>\r\n";
		
		temp = license_properties.fnGetIpAddress().split(",");
		for (int i = 0 ; i < temp.length ; i++)
		{
			response += "	<record id=\"ipaddress"+(i+1)+"\">" + "\r\n";
			response += "		<text><![CDATA[Allowed IP Address #"+(i+1)+"]]></text>\r\n";
			response += "		<value><![CDATA[" + temp[i] + "]]></value>" + "\r\n";
			response += "	</record>\r\n";
		}
		response += "	<record id=\"ipaddresscount\">\r\n";
		response += "		<text><![CDATA[Allowed IP Address Count]]></text>\r\n";
		// Uses temp.length, so the count always matches the number of ipaddress records emitted
		// above, including the single empty record case.
		response += "		<value><![CDATA[" + temp.length + "]]></value>" + "\r\n";
		response += "	</record>\r\n";
		
		response += "	<record id=\"cpucount\">\r\n";
		response += "		<text><![CDATA[Allowed CPU Count]]></text>\r\n";
		// The CPU count reported is the licensed value from the properties, not the machine's
		// processor count.
		response += "		<value><![CDATA[" + license_properties.fnGetCpu() + "]]></value>" + "\r\n";
		response += "	</record>\r\n";
		
		
		response += "</records>" + "\r\n";
		response += "</license>" + "\r\n";
		ResponseUtil.print(response, servlet_response);
		
		// Logging happens only after a successful print; an exception earlier in the method leaves
		// no log entry from this method.
		String log_message = "";
		log_message += "    Client IP : " + request_license_information.fnGetClientIP() + "\r\n";
		log_message += "    Request   : Show License Information\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(log_message);		
	}
	
	private static int fnGetCPUCount()
	{
		return Runtime.getRuntime().availableProcessors();
	}
	private static String fnGetReturnLicenseKey(String sSource) throws Exception
	{
		String sFullSource = "";
		for (int i = 0, len = sSource.length(); i < len; i++) {
			sFullSource += sSource.charAt(i);
			sFullSource += Integer.toString((int)(Math.random()*10));
		}
		byte[] keyBytes = {'C','H','A','N','G','E','M','E'};
		return DESEncrypt.fnEncrypt(sFullSource.getBytes("UTF-16LE"), keyBytes);
	}
}
