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
        String logPrefix;

        accessor = null;
        errorMessage = "";
        hasError = false;
        logPrefix = "";
        try {
            accessor = RequestProcessorUtil.fnGetDataAccessor(request.fnGetConnectionName(), servletContext);
            if (accessor == null) {
                throw new Exception("can't create DataAccessor Class(" + request.fnGetConnectionName() + ")");
            }

            accessor.fnOpenDataConnection(
                    RequestProcessorUtil.fnGetConnectionParameterList(request.fnGetConnectionName(), servletContext),
                    servletRequest, response, servletContext, session);

            Vector<FieldInfo> fieldInfoList;
            fieldInfoList = accessor.fnGetFieldInfoListInTable(request.fnGetOwner(), request.fnGetTableName());

            ResponseUtil.setContentType("html", response);
            String fieldListString;

            fieldListString = "";
            int fieldInfoCount;
            fieldInfoCount = fieldInfoList.size();

            // name[,]type[,]size[;] per field
            for (int i = 0; i < fieldInfoCount; i += 1) {
                FieldInfo fieldInfo = fieldInfoList.get(i);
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
            errorMessage += "RequestProcessorShowFieldListInTable";
            errorMessage += exception.getMessage();
            hasError = true;
        } finally {
            if (accessor != null) {
                try {
                    accessor.fnCloseDataConnection();
                } catch (Exception exception) {
                }
            }

            if (hasError == true) {
                ResponseUtil.setContentType("html", response);
                response.addHeader("RexServer-Result", "$FAIL");
                ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(errorMessage), response);

                logPrefix += "    Client IP : " + request.fnGetClientIP() + "\r\n";
                logPrefix += "    Parameter : " + LogWriter.fnMakeLog(servletRequest) + "\r\n";
                logPrefix += "    Error     : " + errorMessage + "\r\n";

                LogWriter.fnGetInstance().fnWriteLogForError(logPrefix);
            } else {
                logPrefix += "    Client IP : " + request.fnGetClientIP() + "\r\n";
                logPrefix += "    Request   : Show Field List In Table\r\n";
                logPrefix += "    ConnectionName : " + request.fnGetConnectionName() + "\r\n";
                logPrefix += "    TableName : " + request.fnGetTableName() + "\r\n";
                LogWriter.fnGetInstance().fnWriteLogForInfo(logPrefix);
            }
        }
    }
}
