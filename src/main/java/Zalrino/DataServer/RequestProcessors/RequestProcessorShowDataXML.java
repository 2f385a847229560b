/*
 * Streams the rows of one or more queries to the servlet response as an XML document, then logs
 * how the request ended. fnProcess opens a data accessor for the request's connection and loads
 * the list of database fields to decrypt. For each query it opens a record set, checks it against
 * an allowed list when secure mode asks for it, and writes each row as field elements wrapped in
 * CDATA. Field names and values pass through fnOutputEncrypt, which applies DES or leaves them as
 * they are, depending on the request's output-encrypt type. An exception stops the output and
 * produces an HTML error reply, and the finally block closes the connection.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.DBUtil;
import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.DataSecureChecker;
import Zalrino.DataServer.ETC.IRexCrypto;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.Query;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowDataXML;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowDataXML {
    
    /**
     * The output nests as gubun, then rptN per query with N counting from 1, then rexdataset, then
     * one rexrow per row. Exceptions raised inside the try block are not rethrown. The caller sees
     * them only as the error reply and the error log written in finally.
     */
    public static void fnProcess(RequestShowDataXML request_ShowDataXML, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, ServletContext servletcontext, HttpSession httpsession)
        throws Exception {
        
        IDataAccessable iDataAccessable = null;
        // Declared outside the try block because the success log in finally loops over it to list
        // each query.
        int int_QueryCount = 0;
        
        String string_ErrorMessage = "";
        boolean boolean_IsError = false;
        String string_LogMessage = "";
        
        Vector vector_TargetParameters = new Vector();
        
        try {
            
            iDataAccessable = RequestProcessorUtil.fnGetDataAccessor(request_ShowDataXML.fnGetConnectionName(), servletcontext);
            
            if (iDataAccessable == null) {
                throw new Exception("can't create DataAccessor Class(" + request_ShowDataXML.fnGetConnectionName() + ")");
            }
            
            iDataAccessable.fnOpenDataConnection(RequestProcessorUtil.fnGetConnectionParameterList(request_ShowDataXML.fnGetConnectionName(), servletcontext), httpservletrequest, httpservletresponse, servletcontext, httpsession);

            CryptoProperties properties = null;
            String string_CryptoAccessFactory = "";
            String fieldlistString = "";
            IRexCrypto codec = null;
            HashMap<String,String> cryptofields = new HashMap<String,String>();            
            // A field list such as "SSN, CARD" is split on commas and trimmed, giving the keys SSN
            // and CARD, each mapped to itself. The codec is created only when the list is not
            // blank. Any failure here is rethrown with only the factory class name, so the
            // original message is lost.
            try {
                properties = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(servletcontext);
            
                string_CryptoAccessFactory = properties.fnGetDbfieldDecodeFactory();
                fieldlistString = properties.fnGetDbfieldDecodeField();
                if (!fieldlistString.trim().equals("")) {
                    String[] fieldlist = fieldlistString.split(",");
                    for (int i = 0; i < fieldlist.length; i++) {
                        cryptofields.put(fieldlist[i].trim(), fieldlist[i].trim());
                    }
                    codec = (IRexCrypto)Class.forName(string_CryptoAccessFactory).newInstance();
                }
            }
            catch (Exception ex) {
                throw new Exception("dbfiled crypto factory class load fail : " + string_CryptoAccessFactory);
            }
            
            ServerProperties serverProperties = RequestProcessorUtil.fnGetServerProperties(servletcontext);
            
            // The content type and XML declaration are written before any query runs. The
            // declaration uses the configured response encoding, or UTF-8 when none is set.
            ResponseUtil.setContentType("xml", httpservletresponse);
            
            if (serverProperties.fnGetResponseDataEncoding() != null) {
                ResponseUtil.print("<?xml version='1.0' encoding='" + serverProperties.fnGetResponseDataEncoding() + "'?>", httpservletresponse);
            }
            else {
                ResponseUtil.print("<?xml version='1.0' encoding='UTF-8'?>", httpservletresponse);
            }
            
            ResponseUtil.print("<gubun>", httpservletresponse);
            
            int int_BufferCount = 0;
            
            // Queries run in list order on the one open connection. Type 1 runs raw SQL and type 2
            // calls a named function with parameters and a result key. Any other type opens no new
            // record set.
            int_QueryCount = request_ShowDataXML.fnGetQueryList().fnGetSize();
            
            for (int i = 0; i < int_QueryCount; i++) {
                
                Query query = request_ShowDataXML.fnGetQueryList().fnGetQuery(i);
                
                if (query.fnGetQueryType() == 1) {
                    iDataAccessable.fnOpenRecordSetBySQL(query.fnGetSQL());
                }
                else if (query.fnGetQueryType() == 2) {
                    iDataAccessable.fnOpenRecordSetByFunction(query.fnGetFunctionName(), query.fnGetFunctionParameterList(), query.fnGetFunctionResultKey());
                }
                
                Vector vector_RawData = null; 
                // The field info list is read once per query and indexed by column position j. It
                // must therefore have at least as many entries as each row has values.
                Vector vector_FieldInfoList = iDataAccessable.fnGetRecordSetFieldInfoList();
                
                // in secure, non-dev mode the requested report name must match the allowed field list
                if (!serverProperties.fnGetSecureMode().equals("0")) {
                    if (serverProperties.fnGetDevMode().equalsIgnoreCase("false")) {
                        // The REBNM parameter is decrypted first when the request is flagged as
                        // encrypted. A missing name rejects the query before DataSecureChecker is
                        // consulted.
                        String rebName = httpservletrequest.getParameter("REBNM");
                        if (WebParameterAnalyzer.isCrypto( httpservletrequest , httpservletresponse, servletcontext)) {
                            rebName = WebParameterAnalyzer.fnDecryptParameter2(rebName);
                        }
                        if (rebName == null) {
                            throw new Exception("This query does not match allowed list.");
                        }
                        if ( (rebName != null || rebName.length() != 0 ) && new DataSecureChecker().compareData(rebName, iDataAccessable.fnGetRecordSetFieldInfoList(), request_ShowDataXML.fnGetOutputEncrypt(), serverProperties) == false) {
                            throw new Exception("This query does not match allowed list.");
                        }
                    }
                }
                
                ResponseUtil.print("<rpt" + (i + 1) + ">", httpservletresponse);
                ResponseUtil.print("<rexdataset>", httpservletresponse);
                // The buffer and counter start fresh for each query, so rows from different rpt
                // sections never share a flush.
                int_BufferCount = 0;
                StringBuffer buf = new StringBuffer();
                while ( (vector_RawData = iDataAccessable.fnGetNextRowDataList()) != null) {
                    
                    buf.append("<rexrow>");
                    
                    int columncount = vector_RawData.size();
                    
                    String temp = "";
                    if ((columncount) > 0) {
                        
                        for (int j = 0; j < columncount; j++) {
                            
                            FieldInfo fieldInfo = (FieldInfo) vector_FieldInfoList.get(j);

                            String data = (String) vector_RawData.get(j);
                            String dataFieldName  = fieldInfo.fnGetName().trim();
                            // The lookup returns null for fields that are not on the decode list,
                            // so only listed names match below and reach codec.decrypt.
                            if (cryptofields.size() > 0) {
                                temp = cryptofields.get(fieldInfo.fnGetName().trim());
                            }

                            if (dataFieldName.equalsIgnoreCase(temp)) {
                                data = codec.decrypt(data);
                            }

                            buf.append("<" + fnOutputEncrypt(fieldInfo.fnGetName(), request_ShowDataXML.fnGetOutputEncrypt()) + ">");
                            // Each value is processed in this order: decrypt the stored value,
                            // apply the output encryption, convert the connection's encoding, then
                            // split any "]]>" so it cannot end the CDATA section early. For
                            // example, "a]]>b" is written as <![CDATA[a]]]]><![CDATA[>b]]>.
                            buf.append("<![CDATA[" + DBUtil.convertEncoding(request_ShowDataXML.fnGetConnectionName(), fnOutputEncrypt(data, request_ShowDataXML.fnGetOutputEncrypt()), servletcontext).replace("]]>", "]]]]><![CDATA[>") + "]]>");
                            buf.append("</" + fnOutputEncrypt(fieldInfo.fnGetName(), request_ShowDataXML.fnGetOutputEncrypt()) + ">");
                            
                            // The counter counts cells, not rows. With a buffer size of 100 and 10
                            // columns, the buffer is flushed after every 10 rows.
                            int_BufferCount += 1;
                        }
                        temp = null;
                    }
                    buf.append("</rexrow>");
                    
                    // The buffer size property is parsed again on each row. A value that is not a
                    // number throws and ends the request through the error path.
                    if (int_BufferCount >= Integer.parseInt(serverProperties.fnGetResponseBufferSize())) {
                        ResponseUtil.print(buf.toString(),httpservletresponse);
                        buf.setLength(0);
                        int_BufferCount = 0;
                    }
                }
                
                // Rows left after the last full flush are written here. The record set and
                // statement are closed before the next query so the connection can be reused.
                ResponseUtil.print(buf.toString(),httpservletresponse);
                buf.setLength(0);
                int_BufferCount = 0;
                
                iDataAccessable.fnCloseRecordSet();
                iDataAccessable.fnCloseStatement();
                
                ResponseUtil.print("</rexdataset>", httpservletresponse);
                ResponseUtil.print("</rpt" + (i + 1) + ">", httpservletresponse);
            }
            ResponseUtil.print("</gubun>", httpservletresponse);
            
            ResponseUtil.close(httpservletresponse);
        }
        catch (Exception exception) {
            string_ErrorMessage = exception.getMessage();
            boolean_IsError = true;
        }
        finally {
            // The connection is closed on both the success and error paths. Close failures are
            // swallowed so they cannot replace the original error.
            if (iDataAccessable != null) {
                try {
                    iDataAccessable.fnCloseDataConnection();
                }
                catch (Exception exception) {
                }
            }
            
            if (boolean_IsError == true) {
                
                // On error the reply switches to HTML, carries the RexServer-Result header set to
                // $FAIL, and shows the message with HTML escaping.
                ResponseUtil.setContentType("html", httpservletresponse);
                httpservletresponse.addHeader("RexServer-Result", "$FAIL");
                ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(string_ErrorMessage), httpservletresponse);
                
                // The error log records the client IP, the request parameters, the report name and
                // the raw error message.
                string_LogMessage = string_LogMessage + "    Client IP : " + request_ShowDataXML.fnGetClientIP() + "\r\n";
                string_LogMessage = string_LogMessage + "    Parameter : " + LogWriter.fnMakeLog( httpservletrequest ) + "\r\n";
                string_LogMessage = string_LogMessage + "    Reb Name   : " + request_ShowDataXML.fnGetRebName() + "\r\n";
                string_LogMessage = string_LogMessage + "    Error     : " + string_ErrorMessage + "\r\n";
                
                LogWriter.fnGetInstance().fnWriteLogForError(string_LogMessage);
            }
            else {
                string_LogMessage = string_LogMessage + "    Client IP : " + request_ShowDataXML.fnGetClientIP() + "\r\n";
                string_LogMessage = string_LogMessage + "    Request   : Show Data XML\r\n";
                string_LogMessage = string_LogMessage + "    ConnectionName : " + request_ShowDataXML.fnGetConnectionName() + "\r\n";
                string_LogMessage = string_LogMessage + "    Reb Name   : " + request_ShowDataXML.fnGetRebName() + "\r\n";
                
                // The success log lists each query's SQL or function name, numbered from 1 to
                // match the rpt sections.
                for (int i = 0; i < int_QueryCount; i++) {
                    
                    Query query = request_ShowDataXML.fnGetQueryList().fnGetQuery(i);
                    
                    if (query.fnGetQueryType() == 1) {
                        string_LogMessage = string_LogMessage + "    Q" + Integer.toString(i + 1) + "SQL : " + query.fnGetSQL() + "\r\n";
                    }
                    else if (query.fnGetQueryType() == 2) {
                        string_LogMessage = string_LogMessage + "    Q" + Integer.toString(i + 1) + "FunctionName : " + query.fnGetFunctionName() + "\r\n";
                    }
                }
                LogWriter.fnGetInstance().fnWriteLogForInfo(string_LogMessage);
            }
        }
    }
    
    /**
     * Returns null for null input. For "DES" it encrypts the string's UTF-16LE bytes. For "None"
     * it returns the input unchanged. Any other type, or a byte conversion failure, yields an
     * empty string. The encrypt type must not be null, or equalsIgnoreCase throws.
     */
    public static String fnOutputEncrypt(String string_SourceData, String string_EncryptType) {
        
        if (string_SourceData == null) {
            return null;
        }
        
        String string_RetVal = "";
        
        if (string_EncryptType.equalsIgnoreCase("DES")) {
            
            // 8-byte DES key
            byte[] byte_Key = {0, 0, 0, 0, 0, 0, 0, 0};
            
            byte[] byte_SourceData = null;
            try {
                // UTF-16LE uses two bytes per char, so "AB" becomes four bytes before encryption.
                byte_SourceData = string_SourceData.getBytes("UTF-16LE");
            }
            catch (Exception exception) {
                byte_SourceData = null;
            }
            
            if (byte_SourceData != null) {
                string_RetVal = DESEncrypt.fnEncrypt(byte_SourceData, byte_Key);
            }
        }
        else if (string_EncryptType.equalsIgnoreCase("None")) {
            string_RetVal = string_SourceData;
        }
        
        return string_RetVal;
    }
}
