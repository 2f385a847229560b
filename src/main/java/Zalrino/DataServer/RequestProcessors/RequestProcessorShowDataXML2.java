/*
 * Streams the results of one or more queries for a named connection as XML over the HTTP response,
 * one rptN element per query, with each field written as an element whose value sits in CDATA.
 * Crypto properties can list fields whose stored values are decrypted by a class loaded by name,
 * and fnOutputEncrypt then optionally DES-encrypts both field names and values per the request's
 * output setting. Rows collect in a buffer that is flushed once its field count reaches the
 * server's response buffer size. On any failure the finally block writes an escaped HTML error
 * with a $FAIL header; either way it closes the connection and writes an info or error log entry.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.DBUtil;
import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.DataSecureChecker;
import Zalrino.DataServer.ETC.IRexCrypto;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.QueryType;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowDataXML2;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowDataXML2 {
    public static void fnProcess(RequestShowDataXML2 request2, HttpServletRequest servletRequest,
            HttpServletResponse response, ServletContext servletContext, HttpSession session) throws Exception {
        IDataAccessable accessor;
        int queryCount;
        String errorMessage;
        boolean hasError;
        String logMessage;
        String xmlDeclaration;

        accessor = null;
        queryCount = 0;
        errorMessage = "";
        hasError = false;
        logMessage = "";
        try {
            // The accessor is chosen by connection name; a null result is turned into an exception
            // so that it reaches the shared error path below.
            accessor = RequestProcessorUtil.fnGetDataAccessor(request2.fnGetConnectionName(), servletContext);
            if (accessor == null) {
                throw new Exception("can't create DataAccessor Class(" + request2.fnGetConnectionName() + ")");
            }

            accessor.fnOpenDataConnection(
                    RequestProcessorUtil.fnGetConnectionParameterList(request2.fnGetConnectionName(), servletContext),
                    servletRequest, response, servletContext, session);

            IRexCrypto rexCrypto;
            HashMap<String, String> decodeFieldMap;
            String cryptoFactoryName;
            String decodeFieldList;

            rexCrypto = null;
            // Each key maps to itself, so a get returns the trimmed field name for a listed field
            // and null for any other.
            decodeFieldMap = new HashMap<String, String>();
            xmlDeclaration = "";
            cryptoFactoryName = "";
            decodeFieldList = "";
            try {
                CryptoProperties cryptoProperties;
                cryptoProperties = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(servletContext);
                cryptoFactoryName = cryptoProperties.fnGetDbfieldDecodeFactory();
                decodeFieldList = cryptoProperties.fnGetDbfieldDecodeField();
                // A blank field list leaves the map empty and rexCrypto null, and the factory
                // class is loaded only when fields are listed; for "SSN, PHONE" the keys become
                // "SSN" and "PHONE".
                if (!decodeFieldList.trim().equals("")) {
                    String[] tokens;
                    tokens = decodeFieldList.split(",");
                    for (int index = 0; index < tokens.length; index += 1) {
                        decodeFieldMap.put(tokens[index].trim(), tokens[index].trim());
                    }
                    rexCrypto = (IRexCrypto) Class.forName(cryptoFactoryName).newInstance();
                }

            } catch (Exception exception) {
                // Any failure while reading the properties or creating the factory becomes this
                // message with the factory name, and the original exception's message is not kept.
                throw new Exception("dbfiled crypto factory class load fail : " + cryptoFactoryName);
            }

            int queryIndex;
            ServerProperties serverProperties;
            serverProperties = RequestProcessorUtil.fnGetServerProperties(servletContext);
            ResponseUtil.setContentType("xml", response);
            // The declared encoding comes from the zalrino.charset system property when it is set,
            // and is UTF-8 otherwise.
            if (System.getProperty("zalrino.charset") != null) {
                xmlDeclaration = "<?xml version='1.0' encoding='" + System.getProperty("zalrino.charset") + "'?>";
                ResponseUtil.print(xmlDeclaration, response);
            } else {
                ResponseUtil.print("<?xml version='1.0' encoding='UTF-8'?>", response);
            }

            // The gubun root wraps one element per query, named rpt1, rpt2 and so on by 1-based
            // query index.
            ResponseUtil.print("<gubun>", response);
            queryCount = request2.fnGetQueryTypeList().fnGetSize();

            for (queryIndex = 0; queryIndex < queryCount; queryIndex += 1) {
                QueryType queryType;
                Vector<FieldInfo> fieldInfoList;
                Vector<String> rowDataList;
                int bufferCount;
                int fieldIndex;
                StringBuffer rowBuffer;
                FieldInfo fieldInfo;
                String fieldValue;

                queryType = request2.fnGetQueryTypeList().fnGetQueryType(queryIndex);

                // 1 = SQL statement, 2 = function call
                if (queryType.fnGetQueryType() == 1) {
                    // An SQL query with bound parameters uses the overload that takes the
                    // parameter list; without parameters, the SQL alone is passed.
                    if (queryType.fnGetFunctionParameterList().fnGetSize() > 0) {
                        accessor.fnOpenRecordSetBySQL(queryType.fnGetSQL(), queryType.fnGetFunctionParameterList());
                    } else {
                        accessor.fnOpenRecordSetBySQL(queryType.fnGetSQL());
                    }
                } else if (queryType.fnGetQueryType() == 2) {
                    accessor.fnOpenRecordSetByFunction(queryType.fnGetFunctionName(),
                            queryType.fnGetFunctionParameterList(), queryType.fnGetFunctionResultKey());
                }

                // In secure mode outside dev mode the result fields must match the report's allowed list
                if (!serverProperties.fnGetSecureMode().equals("0")) {
                    if (serverProperties.fnGetDevMode().equalsIgnoreCase("false")) {
                        // REBNM is read from the raw request and decrypted first when
                        // WebParameterAnalyzer reports the parameters as encrypted; a missing name
                        // aborts the request.
                        String rebName = servletRequest.getParameter("REBNM");
                        if (WebParameterAnalyzer.isCrypto(servletRequest, response, servletContext)) {
                            rebName = WebParameterAnalyzer.fnDecryptParameter2(rebName);
                        }
                        if (rebName == null)
                            throw new Exception("This query does not match allowed list.");
                        if (rebName != null || rebName.length() != 0) {
                            DataSecureChecker dataSecureChecker = new DataSecureChecker();
                            // compareData checks the field info of the record set just opened
                            // against the allowed list for that report name, and a false result
                            // aborts the whole response.
                            if (dataSecureChecker.compareData(rebName, accessor.fnGetRecordSetFieldInfoList(),
                                    request2.fnGetOutputEncrypt(), serverProperties) == false) {
                                throw new Exception("This query does not match allowed list.");
                            }
                        }
                    }
                }

                // Fetched after the record set is opened, so the list describes this query's
                // columns; its positions line up with the positions in each row list.
                fieldInfoList = accessor.fnGetRecordSetFieldInfoList();
                ResponseUtil.print("<rpt" + (queryIndex + 1) + ">", response);
                ResponseUtil.print("<rexdataset>", response);

                bufferCount = 0;
                rowBuffer = new StringBuffer();

                while (true) {
                    // A null row list marks the end of the record set.
                    rowDataList = accessor.fnGetNextRowDataList();
                    if (rowDataList == null) {
                        break;
                    }

                    rowBuffer.append("<rexrow>");
                    int rowDataCount;
                    rowDataCount = rowDataList.size();
                    // decodeField is reset for every row and stays "" while the map is empty, and
                    // equalsIgnoreCase never matches "" against a field name or matches null, so
                    // nothing is decrypted then.
                    String decodeField = "";
                    if (rowDataCount > 0) {
                        for (fieldIndex = 0; fieldIndex < rowDataCount; fieldIndex += 1) {
                            fieldInfo = fieldInfoList.get(fieldIndex);
                            fieldValue = rowDataList.get(fieldIndex);
                            String fieldName = fieldInfo.fnGetName().trim();
                            if (decodeFieldMap.size() > 0) {
                                // The map lookup is case-sensitive on the trimmed name, while the
                                // later match is not; an unlisted field gets null and is left as
                                // it is.
                                decodeField = decodeFieldMap.get(fieldInfo.fnGetName().trim());
                            }

                            if (fieldName.equalsIgnoreCase(decodeField)) {
                                fieldValue = rexCrypto.decrypt(fieldValue);
                            }

                            // The element name also goes through fnOutputEncrypt, so under DES
                            // output the tag names are encrypted text as well.
                            rowBuffer.append("<" + fnOutputEncrypt(fieldInfo.fnGetName(), request2.fnGetOutputEncrypt())
                                    + ">");
                            // The value is output-encrypted, converted by DBUtil for the
                            // connection, then any "]]>" is split across two CDATA sections:
                            // "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which a parser
                            // reads back as "a]]>b".
                            rowBuffer.append("<![CDATA["
                                    + DBUtil.convertEncoding(request2.fnGetConnectionName(),
                                            fnOutputEncrypt(fieldValue, request2.fnGetOutputEncrypt()), servletContext)
                                            .replace("]]>", "]]]]><![CDATA[>")
                                    + "]]>");
                            rowBuffer.append(
                                    "</" + fnOutputEncrypt(fieldInfo.fnGetName(), request2.fnGetOutputEncrypt()) + ">");
                            // The counter counts fields, not rows.
                            bufferCount += 1;
                        }
                        decodeField = null;
                    }
                    rowBuffer.append("</rexrow>");
                    // The limit is parsed again after each row; with a size of 100 and 30-column
                    // rows, the buffer is flushed after the fourth row (120 fields), and a
                    // non-numeric setting throws and takes the error path.
                    if (bufferCount >= Integer.parseInt(serverProperties.fnGetResponseBufferSize())) {
                        ResponseUtil.print(rowBuffer.toString(), response);
                        rowBuffer.setLength(0);
                        bufferCount = 0;
                    }
                }

                // Whatever rows remain after the last flush are written here, which may be an
                // empty string.
                ResponseUtil.print(rowBuffer.toString(), response);
                rowBuffer.setLength(0);
                bufferCount = 0;

                // The record set is closed before the next query opens its own.
                accessor.fnCloseRecordSet();

                ResponseUtil.print("</rexdataset>", response);
                ResponseUtil.print("</rpt" + (queryIndex + 1) + ">", response);
            }

            ResponseUtil.print("</gubun>", response);
            // The response is closed here only on success; the error path writes its message in
            // the finally block instead.
            ResponseUtil.close(response);
        } catch (Exception exception) {
            // Only the message is kept; the error response and log are produced in finally.
            errorMessage = exception.getMessage();
            hasError = true;
        } finally {
            // The connection is closed on both paths, and an exception while closing is ignored so
            // it does not replace the outcome already recorded.
            if (accessor != null) {
                try {
                    accessor.fnCloseDataConnection();
                } catch (Exception exception) {
                }
            }

            if (hasError == true) {
                // On failure the content type is switched to HTML, the RexServer-Result header is
                // set to $FAIL, and the message is HTML-escaped before it is printed.
                ResponseUtil.setContentType("html", response);
                response.addHeader("RexServer-Result", "$FAIL");
                ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(errorMessage), response);

                logMessage += "    Client IP : " + request2.fnGetClientIP() + "\r\n";
                logMessage += "    Parameter : " + LogWriter.fnMakeLog(servletRequest) + "\r\n";
                logMessage += "    Reb Name   : " + request2.fnGetRebName() + "\r\n";
                logMessage += "    Error     : " + errorMessage + "\r\n";

                LogWriter.fnGetInstance().fnWriteLogForError(logMessage);
            } else {
                logMessage += "    Client IP : " + request2.fnGetClientIP() + "\r\n";
                logMessage += "    Request   : Show Data XML\r\n";
                logMessage += "    ConnectionName : " + request2.fnGetConnectionName() + "\r\n";
                logMessage += "    Reb Name   : " + request2.fnGetRebName() + "\r\n";
                // The success log lists each query by 1-based index with its SQL text or function
                // name.
                for (int queryIndex = 0; queryIndex < queryCount; queryIndex += 1) {
                    QueryType queryType = request2.fnGetQueryTypeList().fnGetQueryType(queryIndex);
                    if (queryType.fnGetQueryType() == 1) {
                        logMessage += "    Q" + Integer.toString(queryIndex + 1) + "SQL : " + queryType.fnGetSQL()
                                + "\r\n";
                    } else if (queryType.fnGetQueryType() == 2) {
                        logMessage += "    Q" + Integer.toString(queryIndex + 1) + "FunctionName : "
                                + queryType.fnGetFunctionName() + "\r\n";
                    }
                }

                LogWriter.fnGetInstance().fnWriteLogForInfo(logMessage);
            }
        }
    }

    /**
     * Null passes through as null; "DES" in any case encrypts the UTF-16LE bytes of the text with
     * DESEncrypt ("AB" gives the four bytes 41 00 42 00); "None" returns the text unchanged; any
     * other type, or a failed byte conversion under DES, yields an empty string.
     */
    public static String fnOutputEncrypt(String data, String encryptType) {
        String encryptedData;
        byte[] key;
        byte[] inputBuffer;

        if (data == null) {
            return null;
        }

        encryptedData = "";

        if (encryptType.equalsIgnoreCase("DES")) {
            // 8-byte DES key
            key = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

            inputBuffer = null;

            try {
                inputBuffer = data.getBytes("UTF-16LE");
            } catch (Exception exception) {
                inputBuffer = null;
            }
            if (inputBuffer != null) {
                encryptedData = DESEncrypt.fnEncrypt(inputBuffer, key);
            }
        } else if (encryptType.equalsIgnoreCase("None")) {
            encryptedData = data;
        }

        return encryptedData;
    }
}
