/*
 * Streams the results of one or more queries from a data connection to the HTTP response as
 * delimited text, optionally preceded by per-column metadata. fnProcess opens the connection,
 * loads the set of database fields that need decrypting, then for each query opens a record set,
 * optionally checks its fields against the request's REBNM parameter, and writes metadata and/or
 * rows. Each emitted value passes through fnOutputEncrypt and a connection-specific encoding
 * conversion. Any failure is collected into one error response and an error log entry, while
 * success writes an info log listing each query.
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
import Zalrino.DataServer.ETC.Query;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowDataCSV;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowDataCSV {
	/**
	 * Output type 1 writes rows only, 2 writes column metadata only, and 3 writes metadata, then
	 * "[/]", then rows.
	 */
	public static void fnProcess(RequestShowDataCSV request_, HttpServletRequest httprequest_,HttpServletResponse response_ , ServletContext context_, HttpSession session_) throws Exception {
		IDataAccessable dataaccessable_ = null;
		Query query_;
		int queryCount_ = 0;
		String errormessage_ = "";
		int errorflag_ = 0;
		String log_ = "";
		int firstrow_=0;
		Vector fieldnamevector_=new Vector();
		try {
			dataaccessable_ = RequestProcessorUtil.fnGetDataAccessor(request_.fnGetConnectionName(), context_);
			if (dataaccessable_ == null) {
				throw new Exception("can't create DataAccessor Class("+ request_.fnGetConnectionName() + ")");
			}
			NamedValueList connectionparameterlist_ = RequestProcessorUtil.fnGetConnectionParameterList(request_.fnGetConnectionName(),context_);
			// The dataset, row and column separators are configured per connection, so one request
			// always uses one consistent set of delimiters.
			String datasetsplit_ =RequestProcessorUtil.fnGetConnectionDatasetSplit(request_.fnGetConnectionName(),context_);
			String rowsplit_ =RequestProcessorUtil.fnGetConnectionRowSplit(request_.fnGetConnectionName(),context_);
			String colsplit_ =RequestProcessorUtil.fnGetConnectionColSplit(request_.fnGetConnectionName(),context_);
			dataaccessable_.fnOpenDataConnection(connectionparameterlist_,httprequest_,response_, context_, session_);
			Vector fieldlist_=null;
			
			/*------dbfield crypto-----------*/
			String dbfield_decode_factoryname="";
			String dbfield_decode_field = "";
			IRexCrypto decoder = null;
			HashMap decodemap = new HashMap();
			// Any exception in this block, including a bad field list or a missing class, is
			// rethrown with the configured factory name so the error names the failing factory.
			try{
				CryptoProperties cryptoProperties = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(context_);
				dbfield_decode_factoryname = cryptoProperties.fnGetDbfieldDecodeFactory();
				dbfield_decode_field = cryptoProperties.fnGetDbfieldDecodeField();
				if(dbfield_decode_field.trim().equals("")){}
				else{
					// Names are trimmed, so "A, B" and "A,B" select the same fields; the map is
					// used only as a set for membership lookup.
					String token[] = dbfield_decode_field.split(",");
					for(int i=0;i<token.length;i++){
						decodemap.put(token[i].trim(), token[i].trim());
					}
					// The decoder is created only when at least one field is listed, so it stays
					// null whenever decodemap is empty.
					decoder = (IRexCrypto)Class.forName(dbfield_decode_factoryname).newInstance();
				}
			}catch(Exception e){
				throw new Exception("dbfiled crypto factory class load fail : " +dbfield_decode_factoryname);
			}
			/*------dbfield crypto-----------*/
			
			ResponseUtil.setContentType("html", response_);
			queryCount_ = request_.fnGetQueryList().fnGetSize();
			
			for(int queryindex=0;queryindex<queryCount_;queryindex++){
				// Reset per query so each dataset starts without a leading row separator.
				firstrow_=0;
				query_ = request_.fnGetQueryList().fnGetQuery(queryindex);
				if (query_.fnGetQueryType() == 1) {
					dataaccessable_.fnOpenRecordSetBySQL(query_.fnGetSQL());
				} else if (query_.fnGetQueryType()==2){
					dataaccessable_.fnOpenRecordSetByFunction(query_.fnGetFunctionName(), query_.fnGetFunctionParameterList(), query_.fnGetFunctionResultKey());
				}
				
				//secure 
				ServerProperties serverproperties_ = RequestProcessorUtil.fnGetServerProperties(context_);
				// The field check runs only when secure mode is not "0" and dev mode is exactly
				// "false" (case-insensitive); in any other combination every query passes
				// unchecked.
				if(!serverproperties_.fnGetSecureMode().equals("0")){
					if(serverproperties_.fnGetDevMode().equalsIgnoreCase("false")){
				String rebName = httprequest_.getParameter("REBNM");
				// In crypto requests REBNM arrives encrypted and must be decrypted before
				// comparison.
				if(WebParameterAnalyzer.isCrypto(httprequest_, response_, context_)) {
					rebName = WebParameterAnalyzer.fnDecryptParameter2(rebName);
				}
				if(rebName == null) throw new Exception("This query does not match allowed list.");
				if(rebName != null || rebName.length() != 0){
				DataSecureChecker checker = new DataSecureChecker();
				Vector fieldInfos = dataaccessable_.fnGetRecordSetFieldInfoList();
				if(!checker.compareData(rebName, fieldInfos, request_.fnGetOutputEncrypt(), serverproperties_)) {
					throw new Exception("This query does not match allowed list.");
				}
				}
				}
				}
				if (request_.fnGetOutputType() == 2 || request_.fnGetOutputType() == 3){
					Vector fieldinfolist_ = dataaccessable_.fnGetRecordSetFieldInfoList();
					int fieldinfolistsize_ = fieldinfolist_.size();
					FieldInfo fieldinfo_;
					for(int i=0;i<fieldinfolistsize_;i++){
						fieldinfo_=(FieldInfo)fieldinfolist_.get(i);
						if(fieldinfo_!=null){
							// Each field becomes name[,]type[,]size[;], for example two fields
							// give "ID[,]INT[,]4[;]NAME[,]VARCHAR[,]20[;]".
							ResponseUtil.print(fnOutputEncrypt(fieldinfo_.fnGetName(), request_.fnGetOutputEncrypt()), response_);
							ResponseUtil.print("[,]", response_);
							ResponseUtil.print(fnOutputEncrypt(fieldinfo_.fnGetType(), request_.fnGetOutputEncrypt()), response_);
							ResponseUtil.print("[,]", response_);
							ResponseUtil.print(fnOutputEncrypt(fieldinfo_.fnGetSize(), request_.fnGetOutputEncrypt()), response_);
							ResponseUtil.print("[;]", response_);
						}
					}
					if(request_.fnGetOutputType() == 3){
						ResponseUtil.print("[/]", response_);
					}
				}
				
				if (request_.fnGetOutputType() == 3 || request_.fnGetOutputType() == 1){
					Vector fieldinfolist_ = dataaccessable_.fnGetRecordSetFieldInfoList();
					int fieldinfolistsize_ = fieldinfolist_.size();
					FieldInfo fieldinfo_;
					// Cleared per query so position i always refers to the current record set's
					// i-th non-null field; row values are matched to names by this position.
					fieldnamevector_.clear();
					for(int i=0;i<fieldinfolistsize_;i++){
						fieldinfo_=(FieldInfo)fieldinfolist_.get(i);
						if(fieldinfo_!=null){
							fieldnamevector_.add(fieldinfo_.fnGetName());
						}
					}
				}
				String encryptY = "";
				if ((request_.fnGetOutputType() == 1 || request_.fnGetOutputType() == 3)) {
					int vectorsize_ = 0;
					int bufferCnt=0;
					StringBuffer sb = new StringBuffer();
					while ((fieldlist_ = dataaccessable_.fnGetNextRowDataList()) != null) {
						encryptY = "";
						if(firstrow_==0){
							firstrow_=1;
						}
						else {
							sb.append(rowsplit_);
						}
						vectorsize_ = fieldlist_.size();
						if(vectorsize_>0){
							for(int i=0;i<vectorsize_;i++){
								String value = (String)fieldlist_.get(i);
								String fieldName = (String)fieldnamevector_.get(i);
								// When a field is absent from the map the lookup yields null, and
								// equalsIgnoreCase(null) is false, so only listed fields are
								// decrypted.
								if(decodemap.size() > 0){
									encryptY = (String)decodemap.get(fieldName);
								}
								if(fieldName.equalsIgnoreCase(encryptY)){
									value = decoder.decrypt(value);
								}
								
								// Decryption happens before output encryption, so a
								// stored-encrypted value is sent either in plain form or
								// re-encrypted per the request's output setting.
								sb.append(DBUtil.convertEncoding(request_.fnGetConnectionName(), fnOutputEncrypt(value,request_.fnGetOutputEncrypt()), context_));
								// The column separator goes between values only, so three values
								// a, b, c give "a C b C c" with no trailing separator.
								if (i >= 0 && vectorsize_ > 1 && i < vectorsize_ - 1) sb.append(colsplit_);
								bufferCnt++;
								// flush the buffer every configured number of values
								if(bufferCnt == Integer.parseInt(serverproperties_.fnGetResponseBufferSize())){
									ResponseUtil.print(sb.toString(), response_);
									sb.setLength(0);
									bufferCnt=0;
								}
							}
							vectorsize_ = 0;
							fieldlist_ = null;
						}
					}
					// Writes whatever remains below the flush threshold, including an empty string
					// when the query returned no rows.
					ResponseUtil.print(sb.toString(), response_);
					sb.setLength(0);
					bufferCnt=0;
				}
				// Both the record set and statement are closed per query so the next query reuses
				// the open connection.
				dataaccessable_.fnCloseRecordSet();
				dataaccessable_.fnCloseStatement();
				// The dataset separator goes between datasets only, so three queries produce two
				// separators.
				if(queryCount_>1){
					if(queryindex+1<queryCount_){
						ResponseUtil.print(datasetsplit_, response_);
					}
				}
			}
			ResponseUtil.close(response_);
		} catch (Exception ex) {
			// Storing the message instead of rethrowing lets the finally block write a single
			// error response after the connection is closed.
			errormessage_ = "RequestProcessorShowDataCSV : " + ex;
			errorflag_ = 1;
		} finally {
			// A failure while closing is ignored so it cannot hide the original error or stop
			// logging.
			try {
				if (dataaccessable_ != null) {
					dataaccessable_.fnCloseDataConnection();
				}
			} catch (Exception e) {
			}
			if (errorflag_ == 1) {
				ResponseUtil.setContentType("html", response_);
				// The RexServer-Result header lets the client tell the error text apart from
				// normal CSV output.
				response_.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(errormessage_), response_);
				log_ = log_ + "    Client IP : " + request_.fnGetClientIP() + "\r\n";
				log_ = log_ + "    Parameter : " + LogWriter.fnMakeLog(httprequest_) + "\r\n";
				log_ = log_ + "    Reb Name   : " + request_.fnGetRebName() + "\r\n";
				log_ = log_ + "    Error     : " + errormessage_ + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(log_);
			} else {
				log_ = log_ + "    Client IP : " + request_.fnGetClientIP() + "\r\n";
				log_ = log_ + "    Request   : Show Data CSV" + "\r\n";
				log_ = log_ + "    ConnectionName : " + request_.fnGetConnectionName() + "\r\n";
				log_ = log_ + "    Reb Name   : " + request_.fnGetRebName() + "\r\n";
				// Only SQL text or function names are logged; query types other than 1 and 2 add
				// no line.
				for(int queryindex=0;queryindex<queryCount_;queryindex++){
					query_ = request_.fnGetQueryList().fnGetQuery(queryindex);
					if (query_.fnGetQueryType() == 1) {
						log_ = log_ + "    Q" + Integer.toString(queryindex+1) + "SQL : " + query_.fnGetSQL() + "\r\n";
					} else if (query_.fnGetQueryType() == 2) {
						log_ = log_ + "    Q" + Integer.toString(queryindex+1) + "FunctionName : " + query_.fnGetFunctionName() + "\r\n";
					}
				}
				LogWriter.fnGetInstance().fnWriteLogForInfo(log_);
			}
		}
	}
	
	/**
	 * Returns null for null input, the value itself for "None", a DES encryption of the value for
	 * "DES", and an empty string for any other output type.
	 */
	public static String fnOutputEncrypt(String value, String outputType){
		if(value==null) return null;
		String returnValue;
		returnValue = "";
		if(outputType.equalsIgnoreCase("DES")){
			byte[] key = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
			byte[] bMessage = null;
			try{
				// The message is encoded as UTF-16LE bytes before encryption, so the client must
				// decode the decrypted bytes with the same encoding.
				bMessage = value.getBytes("UTF-16LE");
			}catch(Exception e){
				bMessage = null;
			}
			// If encoding fails bMessage stays null and the method returns an empty string rather
			// than the plain value.
			if(bMessage != null)
				returnValue = DESEncrypt.fnEncrypt( bMessage, key );
		}else if(outputType.equalsIgnoreCase("None")){
			returnValue = value;
		}
		return returnValue;
	}
}
