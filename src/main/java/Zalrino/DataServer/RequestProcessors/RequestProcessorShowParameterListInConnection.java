/*
 * Writes the parameter name/value pairs configured for one named data connection, read from
 * connection properties without opening any database connection. Missing properties or an unknown
 * connection name throw before the content type is set. Because there is no local catch, the
 * caller handles those exceptions. Each non-null entry is written as "name[,]value[;]", followed
 * by one info log entry.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestShowParameterListInConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowParameterListInConnection {

	public static void fnProcess(RequestShowParameterListInConnection request_show_parameter_list_in_connection,
			HttpServletResponse servlet_response, ServletContext servlet_context, HttpSession servlet_session) throws Exception {

		// Properties 읽음
		DataConnectionProperties connection_properties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(servlet_context);
		if (connection_properties == null) {
			throw new Exception("can't find Connection Properties");
		}

		// 파라미터 리스트 읽음
		DataConnection data_connection = connection_properties.fnGetDataConnectionByName(request_show_parameter_list_in_connection.fnGetConnectionName());
		if (data_connection == null) {
			throw new Exception("can't find Data Connection(" + request_show_parameter_list_in_connection.fnGetConnectionName() + ")");
		}

		ResponseUtil.setContentType("xml", servlet_response);
		// The size is read once, while the loop fetches the parameter list again on each pass;
		// entries host=db1 and port=1521 give "host[,]db1[;]port[,]1521[;]".
		int size = data_connection.fnGetParameterList().fnGetSize();
		String response = "";

		for (int i = 0; i < size; i++) {
			NamedValue nv = data_connection.fnGetParameterList().fnGetNamedValue(i);
			if (nv != null) {
				response += nv.fnGetName();
				response += "[,]";
				response += nv.fnGetValue();
				response += "[;]";
			}
		}
		// An empty parameter list prints an empty body and is still logged as a normal info
		// request.
		ResponseUtil.print(response, servlet_response);
		String log_message = "";
		log_message += "    Client IP : " + request_show_parameter_list_in_connection.fnGetClientIP() + "\r\n";
		log_message += "    Request   : Show Parameter List In Connection\r\n";
		log_message += "    ConnectionName : " + request_show_parameter_list_in_connection.fnGetConnectionName() + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(log_message);

	}

}
