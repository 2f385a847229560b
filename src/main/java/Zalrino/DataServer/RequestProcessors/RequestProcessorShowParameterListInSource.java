/*
 * Writes the parameter name/value pairs configured for one data source type, read from source
 * properties without opening any connection. Missing properties or an unknown source type throw
 * before the content type is set, and those exceptions propagate to the caller. Each non-null
 * entry is written as "name[,]value[;]", and one info log entry follows the output.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataSource;
import Zalrino.DataServer.Properties.DataSourceProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestShowParameterListInSource;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowParameterListInSource {

	public static void fnProcess(RequestShowParameterListInSource request_show_parameter_list_in_source, HttpServletResponse servlet_response,
			ServletContext servlet_context, HttpSession servlet_session) throws Exception {

		// Properties 읽음
		DataSourceProperties data_source_properties = PropertiesManager.fnGetInstance().fnLoadSourceProperties(servlet_context);
		if (data_source_properties == null) {
			throw new Exception("can't find Source Properties");
		}

		// 파라미터 리스트 읽음
		DataSource data_source = data_source_properties.fnGetDataSourceByType(request_show_parameter_list_in_source.fnGetSourceType());
		if (data_source == null) {
			throw new Exception("can't find Data Source(" + request_show_parameter_list_in_source.fnGetSourceType() + ")");
		}

		ResponseUtil.setContentType("xml", servlet_response);
		// The size is read once, while the list is fetched again on each pass; entries user=a and
		// pw=b give "user[,]a[;]pw[,]b[;]", and an empty list gives an empty body.
		int size = data_source.fnGetParameterList().fnGetSize();
		String response = "";

		for (int i = 0; i < size; i++) {
			NamedValue nv = data_source.fnGetParameterList().fnGetNamedValue(i);
			if (nv != null) {
				response += nv.fnGetName();
				response += "[,]";
				response += nv.fnGetValue();
				response += "[;]";
			}
		}
		ResponseUtil.print(response, servlet_response);
		// Logged only after the body is printed, recording the client IP and the requested source
		// type.
		String log_message = "";
		log_message += "    Client IP : " + request_show_parameter_list_in_source.fnGetClientIP() + "\r\n";
		log_message += "    Request   : Show Parameter List In Source\r\n";
		log_message += "    SourceType : " + request_show_parameter_list_in_source.fnGetSourceType() + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(log_message);
	}

}
