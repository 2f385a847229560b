/*
 * Lists the functions reachable through one named data connection as a flat delimited text body.
 * An accessor is obtained for the connection name and opened with that connection's configured
 * parameters. It is then asked for its function info, and each entry is written out as its schema
 * and name. Any exception in that path is caught and turned into an HTML error body with a failure
 * header. The finally block closes the accessor and writes exactly one log entry per call, either
 * error or info.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.FunctionInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Requests.RequestShowFunctionListInConnection;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowFunctionListInConnection {

	public static void fnProcess(RequestShowFunctionListInConnection request_show_function_list_in_connection, HttpServletRequest servlet_request,
			HttpServletResponse servlet_response, ServletContext servlet_context, HttpSession servlet_session) throws Exception {
		// Declared outside the try so the finally block can close it; it stays null if accessor
		// creation throws, and then the close is skipped.
		IDataAccessable data_accessor = null;
		String message = "";
		// Set only in the catch block; the finally block reads it to choose between the error
		// response with an error log and the plain info log.
		int is_error = 0;
		try {
			// DataAccessor 클래스 생성
			data_accessor = RequestProcessorUtil.fnGetDataAccessor(request_show_function_list_in_connection.fnGetConnectionName(), servlet_context);
			if (data_accessor == null) {
				throw new Exception("can't create DataAccessor Class(" + request_show_function_list_in_connection.fnGetConnectionName() + ")");
			}

			// DB 접속
			data_accessor.fnOpenDataConnection(
					RequestProcessorUtil.fnGetConnectionParameterList(request_show_function_list_in_connection.fnGetConnectionName(), servlet_context),
					servlet_request, servlet_response, servlet_context, servlet_session);

			Vector functions = data_accessor.fnGetFunctionInfoList();

			ResponseUtil.setContentType("xml", servlet_response);
			String response = "";
			// Each non-null entry becomes "schema[,]name[;]", so two functions f1 and f2 in schema
			// dbo give "dbo[,]f1[;]dbo[,]f2[;]"; null entries are skipped, and an empty list
			// yields an empty body.
			int count = functions.size();
			for (int i = 0; i < count; i++) {
				FunctionInfo f = (FunctionInfo) functions.get(i);
				if (f != null) {
					response += f.fnGetSchema();
					response += "[,]";
					response += f.fnGetName();
					response += "[;]";
				}
			}
			
			
			ResponseUtil.print(response, servlet_response);
		} catch (Exception e) {
			is_error = 1;
			// The class name is prepended with no separator, so an exception message "x" becomes
			// "RequestProcessorShowFunctionListInConnectionx"; this combined text is both sent to
			// the client and logged.
			message = "RequestProcessorShowFunctionListInConnection" + e.getMessage();
		} finally {
			if (data_accessor != null) {
				try {
					// Close failures are swallowed so they cannot replace the original outcome or
					// stop the logging below.
					data_accessor.fnCloseDataConnection();
				} catch (Exception ee) {
				}
			}

			// The error path switches the content type to html and adds a "$FAIL" result header;
			// the message is HTML-escaped for the body but logged unescaped together with the
			// request parameters.
			if (is_error == 1) {
				ResponseUtil.setContentType("html", servlet_response);
				servlet_response.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(message), servlet_response);
				String log_message = "";
				log_message += "    Client IP : " + request_show_function_list_in_connection.fnGetClientIP() + "\r\n";
				log_message += "    Parameter : " + LogWriter.fnMakeLog(servlet_request) + "\r\n";
				log_message += "    Error     : " + message + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(log_message);
			} else {
				String log_message = "";
				log_message += "    Client IP : " + request_show_function_list_in_connection.fnGetClientIP() + "\r\n";
				log_message += "    Request   : Show Function List In Connection\r\n";
				log_message += "    ConnectionName : " + request_show_function_list_in_connection.fnGetConnectionName() + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForInfo(log_message);
			}
		}
	}

}
