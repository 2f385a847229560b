/*
 * Lists the parameters of one function, identified by owner and function name, through a named
 * data connection. The accessor is created and opened with the connection's configured parameters,
 * then asked for the function's parameter info. Each parameter is written as four delimited
 * fields. Exceptions are caught and reported as an HTML error body with a "$FAIL" header. The
 * finally block always closes an opened accessor and writes exactly one error or info log entry.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.DataAccessors.ParameterInfo;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Requests.RequestShowParameterListInFunction;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowParameterListInFunction {

	public static void fnProcess(RequestShowParameterListInFunction request, HttpServletRequest servlet_request,
			HttpServletResponse servlet_response, ServletContext servlet_context, HttpSession servlet_session) throws Exception {

		// Kept outside the try so finally can close it; it remains null when accessor creation
		// throws, which skips the close.
		IDataAccessable data_accessor = null;
		String message = "";
		int is_error = 0;
		try {
			// DataAccessor 클래스 생성
			data_accessor = RequestProcessorUtil.fnGetDataAccessor(request.fnGetConnectionName(), servlet_context);
			if (data_accessor == null) {
				throw new Exception("can't create DataAccessor Class(" + request.fnGetConnectionName() + ")");
			}

			// DB 접속
			data_accessor.fnOpenDataConnection(RequestProcessorUtil.fnGetConnectionParameterList(request.fnGetConnectionName(), servlet_context),
					servlet_request, servlet_response, servlet_context, servlet_session);

			Vector parameters = data_accessor.fnGetParameterInfoListInFunction(request.fnGetOwner(), request.fnGetFunctionName());

			ResponseUtil.setContentType("xml", servlet_response);
			String response = "";
			int count = parameters.size();
			// Each non-null parameter becomes "name[,]parameterType[,]type[,]size[;]"; for
			// example, values a, IN, INT and 4 give "a[,]IN[,]INT[,]4[;]", and null entries are
			// skipped.
			for (int i = 0; i < count; i++) {
				ParameterInfo p = (ParameterInfo) parameters.get(i);
				if (p != null) {
					response += p.fnGetName();
					response += "[,]";
					response += p.fnGetParameterType();
					response += "[,]";
					response += p.fnGetType();
					response += "[,]";
					response += p.fnGetSize();
					response += "[;]";
				}
			}
			ResponseUtil.print(response, servlet_response);
		} catch (Exception e) {
			is_error = 1;
			// Only the raw exception message is kept here, without a class-name prefix; it goes to
			// both the client body and the error log.
			message = e.getMessage();
		} finally {
			if (data_accessor != null) {
				try {
					// Close errors are ignored so the response and log below still run after a
					// failed close.
					data_accessor.fnCloseDataConnection();
				} catch (Exception ee) {
				}
			}

			// The error path replaces the content type with html, marks the result with the
			// "$FAIL" header, HTML-escapes the message for the body, and logs the request
			// parameters with the unescaped message.
			if (is_error == 1) {
				ResponseUtil.setContentType("html", servlet_response);
				servlet_response.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(message), servlet_response);
				String log_message = "";
				log_message += "    Client IP : " + request.fnGetClientIP() + "\r\n";
				log_message += "    Parameter : " + LogWriter.fnMakeLog(servlet_request) + "\r\n";
				log_message += "    Error     : " + message + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(log_message);
			} else {
				// The success log records the connection and function names, but not the owner
				// used for the lookup.
				String log_message = "";
				log_message += "    Client IP : " + request.fnGetClientIP() + "\r\n";
				log_message += "    Request   : Show Parameter List In Function\r\n";
				log_message += "    ConnectionName : " + request.fnGetConnectionName() + "\r\n";
				log_message += "    FunctionName : " + request.fnGetFunctionName() + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForInfo(log_message);

			}
		}
	}

}
