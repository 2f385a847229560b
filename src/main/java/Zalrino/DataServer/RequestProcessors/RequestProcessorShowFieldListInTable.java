/*
 * Returns the column list of one table for a named connection as a single delimited text string.
 * The connection is opened through RequestProcessorUtil, the accessor is asked for the field info
 * of the request's owner and table, and each field's name, type and size are joined with [,] and
 * ended with [;]. On failure an escaped HTML error with a $FAIL header is written instead; the
 * connection is closed in finally, and an info or error log entry is written either way.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Requests.RequestShowFieldListInTable;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowFieldListInTable {
    public static void fnProcess(RequestShowFieldListInTable request, HttpServletRequest servletRequest,
            HttpServletResponse response, ServletContext servletContext, HttpSession session) throws Exception {
        IDataAccessable accessor;
        String errorMessage;
        boolean hasError;
        String logMessage;

        accessor = null;
        errorMessage = "";
        hasError = false;
        logMessage = "";
        try {
            accessor = RequestProcessorUtil.fnGetDataAccessor(request.fnGetConnectionName(), servletContext);
            if (accessor == null) {
                throw new Exception("can't create DataAccessor Class(" + request.fnGetConnectionName() + ")");
            }

            accessor.fnOpenDataConnection(
                    RequestProcessorUtil.fnGetConnectionParameterList(request.fnGetConnectionName(), servletContext),
                    servletRequest, response, servletContext, session);

            Vector<FieldInfo> fieldInfoList;
            // Owner and table name are passed through from the request without change.
            fieldInfoList = accessor.fnGetFieldInfoListInTable(request.fnGetOwner(), request.fnGetTableName());

            ResponseUtil.setContentType("html", response);
            String fieldListString;

            fieldListString = "";
            int fieldInfoCount;
            fieldInfoCount = fieldInfoList.size();

            // name[,]type[,]size[;] per field
            for (int i = 0; i < fieldInfoCount; i += 1) {
                FieldInfo fieldInfo = fieldInfoList.get(i);
                // Null entries are skipped; fields ID, INTEGER, 10 and NAME, VARCHAR, 50 give
                // "ID[,]INTEGER[,]10[;]NAME[,]VARCHAR[,]50[;]", and an empty list prints an empty
                // string.
                if (fieldInfo != null) {
                    fieldListString += fieldInfo.fnGetName();
                    fieldListString += "[,]";
                    fieldListString += fieldInfo.fnGetType();
                    fieldListString += "[,]";
                    fieldListString += fieldInfo.fnGetSize();
                    fieldListString += "[;]";
                }
            }
            ResponseUtil.print(fieldListString, response);
        } catch (Exception exception) {
            // The class name is prepended with no separator, so a message "timeout" becomes
            // "RequestProcessorShowFieldListInTabletimeout".
            errorMessage += "RequestProcessorShowFieldListInTable";
            errorMessage += exception.getMessage();
            hasError = true;
        } finally {
            if (accessor != null) {
                try {
                    // An exception while closing is ignored so that it does not replace the result
                    // already recorded.
                    accessor.fnCloseDataConnection();
                } catch (Exception exception) {
                }
            }

            if (hasError == true) {
                // The error is sent as HTML with the RexServer-Result header set to $FAIL, and the
                // message is escaped before printing.
                ResponseUtil.setContentType("html", response);
                response.addHeader("RexServer-Result", "$FAIL");
                ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(errorMessage), response);

                logMessage += "    Client IP : " + request.fnGetClientIP() + "\r\n";
                logMessage += "    Parameter : " + LogWriter.fnMakeLog(servletRequest) + "\r\n";
                logMessage += "    Error     : " + errorMessage + "\r\n";

                LogWriter.fnGetInstance().fnWriteLogForError(logMessage);
            } else {
                // The success log records the client, the connection and the table name.
                logMessage += "    Client IP : " + request.fnGetClientIP() + "\r\n";
                logMessage += "    Request   : Show Field List In Table\r\n";
                logMessage += "    ConnectionName : " + request.fnGetConnectionName() + "\r\n";
                logMessage += "    TableName : " + request.fnGetTableName() + "\r\n";
                LogWriter.fnGetInstance().fnWriteLogForInfo(logMessage);
            }
        }
    }
}
