/*
 * Streams the results of one or more queries from a configured data connection to an HTTP response
 * as delimited text, optionally encrypting each value. fnProcess opens the connection and loads
 * the list of database fields to decrypt along with the decryptor class. For each query it then
 * opens a record set, may check it against an allowed list, writes field metadata and/or row data
 * according to the output type, and closes the record set before the next query. Any failure is
 * caught, sent to the client with a failure header and logged; a success logs the queries run.
 * fnOutputEncrypt encodes both metadata and cell values.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.DBUtil;
import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.DataSecureChecker;
import Zalrino.DataServer.ETC.IRexCrypto;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.QueryType;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowDataCSV2;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowDataCSV2
{
	/**
	 * Output type 1 writes rows only, 2 writes field metadata only, and 3 writes metadata, a "[/]"
	 * line, then rows; any other type writes nothing for the query.
	 */
	public static void fnProcess(RequestShowDataCSV2 showDataCSV, HttpServletRequest request, HttpServletResponse response, ServletContext context, HttpSession session)
	throws Exception 
	{
		IDataAccessable conn = null;
		QueryType query = null;
		int queryCount = 0;
		DataSecureChecker secureChecker = null;
		
		String errMsg = "";
		int errFlag = 0;
		String logMsg = "";
		// Holds the trimmed field names of the current query, refilled per query for types 1 and
		// 3, so a cell's column name can be found by its index.
		Vector columnNames = new Vector();
		
		try
		{
			int          rowCount = 0;
			String		 dbfieldDecodeFactory = "";
			String       dbfieldDecodeFields = "";
			IRexCrypto   decryptor = null; 
			// Maps each configured field name to itself, so a column is decrypted only when its
			// exact trimmed name is a key.
			HashMap      decryptFields = new HashMap();

			conn = RequestProcessorUtil.fnGetDataAccessor(showDataCSV.fnGetConnectionName(), context);
			
			if(conn == null) 
			{
				throw new Exception("can't create DataAccessor Class(" + showDataCSV.fnGetConnectionName() + ")");
			}

			NamedValueList paramList = RequestProcessorUtil.fnGetConnectionParameterList(showDataCSV.fnGetConnectionName(), context);
			String datasetSplit = RequestProcessorUtil.fnGetConnectionDatasetSplit(showDataCSV.fnGetConnectionName(), context);
			String rowSplit = RequestProcessorUtil.fnGetConnectionRowSplit(showDataCSV.fnGetConnectionName(), context);
			String colSplit = RequestProcessorUtil.fnGetConnectionColSplit(showDataCSV.fnGetConnectionName(), context);
			
			QueryType qt;
			
			// The connection must be open before the loop opens record sets on it; the finally
			// block closes it.
			conn.fnOpenDataConnection(paramList, request, response, context, session);

			try
	        {
				CryptoProperties cryptoProperties = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(context);
				dbfieldDecodeFactory = cryptoProperties.fnGetDbfieldDecodeFactory();
				dbfieldDecodeFields = cryptoProperties.fnGetDbfieldDecodeField();
				
	            // For a list such as "a, b" the keys are "a" and "b"; a blank list leaves
	            // decryptFields empty and decryptor null.
	            if(!dbfieldDecodeFields.trim().equals("")) {
		            String[] decryptableFieldArray = dbfieldDecodeFields.split(",");
		            for(int i = 0; i < decryptableFieldArray.length; i++) {
		            	decryptFields.put(decryptableFieldArray[i].trim(), decryptableFieldArray[i].trim());
		            }

		            // Class loading & instances
	            	decryptor = (IRexCrypto) Class.forName(dbfieldDecodeFactory).newInstance();
	            }
	        }
	        catch(Exception e)
	        {
	            // A failure while loading the properties or instantiating the class is replaced by
	            // this message, which the outer catch reports.
	            throw new Exception("dbfiled crypto factory class load fail : " + dbfieldDecodeFactory);
	        }			

			ResponseUtil.setContentType("html", response);

			queryCount = showDataCSV.fnGetQueryTypeList().fnGetSize();
			
			for(int i = 0; i < queryCount; i++)
			{
				qt = showDataCSV.fnGetQueryTypeList().fnGetQueryType(i);
				rowCount = 0;
				
				// Type 1 runs SQL, with bound parameters only when some exist; type 2 calls a
				// named function and reads the result under its key.
				if(qt.fnGetQueryType() == 1)
				{
					if(qt.fnGetFunctionParameterList().fnGetSize() > 0)
					{
						conn.fnOpenRecordSetBySQL(qt.fnGetSQL(), qt.fnGetFunctionParameterList());
					}
					else
					{
						conn.fnOpenRecordSetBySQL(qt.fnGetSQL());
					}
				}
				else if(qt.fnGetQueryType() == 2)
				{
					conn.fnOpenRecordSetByFunction(qt.fnGetFunctionName(), qt.fnGetFunctionParameterList(), qt.fnGetFunctionResultKey());
				}
				
				ServerProperties serverProperties = RequestProcessorUtil.fnGetServerProperties(context);
				
				// DataSecure
				if(serverProperties.fnGetSecureMode().equals("0") == false && serverProperties.fnGetDevMode().equalsIgnoreCase("false"))
				{
					String rebNM = request.getParameter("REBNM");
					
					if(WebParameterAnalyzer.isCrypto(request, response, context))
					{
						rebNM = WebParameterAnalyzer.fnDecryptParameter2(rebNM);
					}
					
					if(rebNM == null)
					{
						throw new Exception("This query does not match allowed list.");
					}
					else if((rebNM != null || rebNM.length() != 0))
					{
						secureChecker = new DataSecureChecker();
						
						if(!secureChecker.compareData(rebNM, conn.fnGetRecordSetFieldInfoList(), showDataCSV.fnGetOutputEncrypt(), serverProperties))
						{
							throw new Exception("This query does not match allowed list.");
						}
					}
				}

				// Each non-null field is written as name[,]type[,]size[;], with every part passed
				// through fnOutputEncrypt.
				if((showDataCSV.fnGetOutputType() == 2) || (showDataCSV.fnGetOutputType() == 3))
				{
					FieldInfo fi;
					Vector v = conn.fnGetRecordSetFieldInfoList();
					
					int cnt = v.size();
					
					for(int k1 = 0; k1 < cnt; k1++)
					{
						fi = (FieldInfo) v.get(k1);
						
						if(fi != null)
						{
							ResponseUtil.print(fnOutputEncrypt(fi.fnGetName(), showDataCSV.fnGetOutputEncrypt()), response);
							ResponseUtil.print("[,]", response);
							ResponseUtil.print(fnOutputEncrypt(fi.fnGetType(), showDataCSV.fnGetOutputEncrypt()), response);
							ResponseUtil.print("[,]", response);
							ResponseUtil.print(fnOutputEncrypt(fi.fnGetSize(), showDataCSV.fnGetOutputEncrypt()), response);
							
							ResponseUtil.print("[;]", response);
						}						
					}
					if(showDataCSV.fnGetOutputType() == 3)
					{
						ResponseUtil.print("[/]" + "\r\n", response);
					}
				}
				
				if((showDataCSV.fnGetOutputType() == 3) || (showDataCSV.fnGetOutputType() == 1))
				{
					FieldInfo fi;
					Vector fieldInfoList = conn.fnGetRecordSetFieldInfoList();
					int cnt = fieldInfoList.size();
					
					// Cleared so names from the previous query cannot shift the index lookup for
					// this one.
					columnNames.clear();
					
					for(int k1 = 0; k1 < cnt; k1++)
					{
						fi = (FieldInfo) fieldInfoList.get(k1);
						
						if(fi != null)
						{
							columnNames.add(fi.fnGetName().trim());
						}
					}
				}
							
				if((showDataCSV.fnGetOutputType() == 1) || (showDataCSV.fnGetOutputType() == 3))
				{
					Vector vRowData = null;
					int colIndex = 0;
					int bufferCount = 0;
					StringBuffer sbRowData = new StringBuffer();
					
					// Reads rows until the accessor returns null; rowSplit goes before every row
					// except the first, so rows "a,b" and "c,d" with rowSplit "\n" become
					// "a,b\nc,d".
					while ((vRowData = conn.fnGetNextRowDataList()) != null)
					{
						String decryptTargetField = "";
						
						if(rowCount > 0)
						{
							sbRowData.append(rowSplit);
						}
						else
						{
							rowCount = 1;
						}
						
						int cellSize = vRowData.size();
						
						if(cellSize > 0)
						{
							for(colIndex = 0; colIndex < cellSize; colIndex++)
							{
								String strColData = (String)vRowData.get(colIndex);
								// Relies on each row's cells being in the same order and count as
								// the field info list.
								String columnName = (String)columnNames.get(colIndex);

								// With a list configured the lookup yields the name or null;
								// without one decryptTargetField keeps its per-row empty value.
								if(decryptFields.size() > 0) {
									decryptTargetField = (String) decryptFields.get(columnName);
								}

								// Field names are matched case-insensitively
								if(columnName.equalsIgnoreCase(decryptTargetField)) {
									strColData = decryptor.decrypt(strColData);
								}
								
								// The cell is decrypted first, then output-encrypted, then
								// converted to the connection's encoding.
								sbRowData.append(DBUtil.convertEncoding(showDataCSV.fnGetConnectionName(), fnOutputEncrypt(strColData, showDataCSV.fnGetOutputEncrypt()), context));
								
								// The column separator goes between cells only, never after the
								// last one.
								if((cellSize > 1) && (colIndex < (cellSize - 1)))
								{
									sbRowData.append(colSplit);
								}
								
								bufferCount = bufferCount + 1;
								
								// Counts cells across rows, so a buffer size of 100 flushes after
								// every 100 cells; a non-numeric size throws into the outer catch.
								if(bufferCount == Integer.parseInt(serverProperties.fnGetResponseBufferSize()))
								{
									ResponseUtil.print(sbRowData.toString(), response);
									sbRowData.setLength(0);
									bufferCount = 0;
								}
								
								
							}
							vRowData = null;
						}
					}
											
					// Writes whatever remains after the last full buffer, including the whole
					// output when fewer cells than the buffer size were read.
					ResponseUtil.print(sbRowData.toString(), response);
					sbRowData.setLength(0);
					bufferCount = 0;
				}
				
				conn.fnCloseRecordSet();
				conn.fnCloseStatement();
				
				// The dataset separator goes between queries only, not after the last one.
				if((queryCount > 1) && (i + 1) < queryCount)
				{
					ResponseUtil.print(datasetSplit, response);
				}
				
			}
			ResponseUtil.close(response);
		}
		catch(Exception e)
		{
			errMsg = "RequestProcessorShowDataCSV2 : " + e.getMessage();
			errFlag = 1;
		}
		finally
		{
			// Close errors are ignored so that the result still gets reported and logged.
			if(conn != null)
			{
				try
				{
					conn.fnCloseDataConnection();
				}
				catch(Exception e){}
			}
			
			// On error the client gets the "$FAIL" result header and the HTML-escaped message, and
			// the log gets the client, request parameters and error.
			if(errFlag == 1)
			{
				ResponseUtil.setContentType("html", response);
				response.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(errMsg), response);
				
				logMsg   = logMsg + "    Client IP t: " + showDataCSV.fnGetClientIP() + "\r\n";
				logMsg   = logMsg + "    Parameter : " + LogWriter.fnMakeLog(request) + "\r\n";
				logMsg   = logMsg + "    Reb Name   : " + showDataCSV.fnGetRebName() + "\r\n";
				logMsg   = logMsg + "    Error     : " + errMsg + "\r\n";   

				LogWriter.fnGetInstance().fnWriteLogForError(logMsg);
			}
			else
			{
				logMsg   = logMsg + "    Client IP : " + showDataCSV.fnGetClientIP() + "\r\n";
				logMsg   = logMsg + "    Request   : Show Data CSV" + "\r\n";
				logMsg   = logMsg + "    ConnectionName : " + showDataCSV.fnGetConnectionName() + "\r\n";	
				logMsg   = logMsg + "    Reb Name   : " + showDataCSV.fnGetRebName() + "\r\n";
				
				// The success log lists each query as Q1, Q2 and so on, with its SQL or function
				// name.
				for(int i = 0; i < queryCount; i++)
				{
					query = showDataCSV.fnGetQueryTypeList().fnGetQueryType(i);
					
					if(query.fnGetQueryType() == 1)
					{
						logMsg = logMsg + "    Q" + Integer.toString(i+1) + "SQL : " + query.fnGetSQL() + "\r\n";	
					}
					else if(query.fnGetQueryType() == 2)
					{
						logMsg = logMsg + "    Q" + Integer.toString(i+1) + "FunctionName : " + query.fnGetFunctionName() + "\r\n";	
					}
				}
				
				LogWriter.fnGetInstance().fnWriteLogForInfo(logMsg);
			}
		}
	}
	
	/**
	 * Returns null for null input and the source unchanged for "None". For "DES" it encrypts the
	 * UTF-16LE bytes of the source with the fixed key. Any other mode, or a failed byte
	 * conversion, gives an empty string.
	 */
	public static String fnOutputEncrypt(String source, String encrypt) 
	{
		String strReturn = "";
		
		if(source == null)
		{
			return null;
		}
		
		if(encrypt.equalsIgnoreCase("DES"))
		{
			// DES key (placeholder)
			byte[] key = {0x40, 0x05, 0x02, 0x7F, 0x29, 0x39, 0x06, 0x70};
			byte[] sourceArray = null;
			
			try
			{
				sourceArray = source.getBytes("UTF-16LE");
			}
			catch(Exception e)
			{
				sourceArray = null;
			}			
			
			if(sourceArray != null)
			{
				strReturn = DESEncrypt.fnEncrypt(sourceArray, key);
			}
			
		}
		else if(encrypt.equalsIgnoreCase("None"))
		{
			strReturn = source;
		}
		
		return strReturn;
	}
}
