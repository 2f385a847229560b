/*
 * Implements IDataAccessable for Oracle over JDBC. It opens one connection from a JNDI pool, a RAC
 * descriptor or host, port and SID, reads catalog metadata, and runs plain SQL, parameterised SQL,
 * cursor-returning functions, CALL statements and rex_event/rex_result batches. Every query path
 * leaves its rows in the single member result set, which fnGetRecordSetFieldInfoList and
 * fnGetNextRowDataList then read. Each open method refuses to run while that result set is set, so
 * callers must open the connection, open one recordset, read it, and call fnCloseRecordSet and
 * fnCloseStatement before the next open, then finally fnCloseDataConnection. The static parsers
 * turn CALL and rex text into name and parameter lists, which the stored-procedure and batch paths
 * bind to placeholders.
 */
package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueType;
import Zalrino.DataServer.ETC.NamedValueTypeList;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleTypes;

/**
 * All state lives in plain instance fields with no locking, so each open, read and close sequence
 * runs against this one instance's connection and result set.
 */
public class DataAccessorForORACLEServer implements IDataAccessable {
	
	//멤버변수들
	private Connection m_DataConnection;
	/**
	 * The one result set currently open; while it is non-null every open method throws, and the
	 * read methods require it to be set.
	 */
	private ResultSet m_DataRS;
	/**
	 * Statement behind a plain or parameterised SQL result set; fnCloseStatement closes it and
	 * clears the field.
	 */
	private PreparedStatement m_DataPreparedStmt = null;
	/**
	 * Callable statement behind function and CALL results; closing it would close the cursor being
	 * read, so it is released only by fnCloseStatement.
	 */
	private CallableStatement		m_callstmt		= null;
	/**
	 * Servlet objects captured by the five-argument fnOpenDataConnection before it delegates.
	 */
	private HttpServletRequest req;
	private HttpServletResponse res;
	private ServletContext app;
	private HttpSession ses;
	
	public DataAccessorForORACLEServer() {
		m_DataConnection = null;
		m_DataRS = null;
	}	

	/**
	 * Stores the servlet objects first and then delegates to the single-argument overload, so they
	 * stay set even if connecting throws.
	 */
	public void fnOpenDataConnection(NamedValueList cnValueList, HttpServletRequest req,
			HttpServletResponse res, ServletContext app, HttpSession ses) throws Exception {

		this.res = res;
		this.req = req;
		this.app = app;
		this.ses = ses;
		
		fnOpenDataConnection(cnValueList); 
	}
	
	/**
     * ORACLE 연결 관련 함수(상위 인터페이스의 함수를 구현)
     * @param cnValueList 접속정보값리스트
     */
	public void fnOpenDataConnection(NamedValueList cnValueList) throws Exception {
		// A second open on the same instance is rejected rather than replacing the connection, so
		// fnCloseDataConnection must run first.
		if(m_DataConnection != null) {
			throw new Exception("already connected DB");
		}

		// A non-empty JNDI value takes precedence: the connection comes from the pool lookup, and
		// no other key is read or checked.
		String strJNDI = cnValueList.fnGetValueByName("JNDI");
		String strRAC = cnValueList.fnGetValueByName("RAC");
		
		if(strJNDI != null && strJNDI.length() != 0) {
			m_DataConnection = DBUtil.fnLookupConnectionFromConnectionPool(strJNDI);
		} else {
			String strVersion = cnValueList.fnGetValueByName("Version");
			String strServerName = cnValueList.fnGetValueByName("ServerName");
			String strPortNumber = cnValueList.fnGetValueByName("PortNumber");
			String strDBName = cnValueList.fnGetValueByName("DBName");
			String strUserName = cnValueList.fnGetValueByName("UserName");
			String strPassword = cnValueList.fnGetValueByName("Password");
			
			// With RAC set, only user name and password are required; otherwise Version,
			// ServerName, PortNumber, DBName, UserName and Password must all be present. Only null
			// is rejected, so empty strings pass this check.
			if (strRAC != null && strRAC.length() != 0) {
				if(strUserName == null
						|| strPassword == null
						|| strRAC == null
						) {
						throw new Exception("connection parameter is null");
					}
				}else if (strVersion == null
						|| strServerName == null
						|| strPortNumber == null
						|| strDBName == null
						|| strUserName == null
						|| strPassword == null
						) {
					throw new Exception("connection parameter is null");
				}
			// Loading the driver class registers it with DriverManager before
			// fnGetOracleConnection asks for a connection by URL.
			String strDriverName = "oracle.jdbc.driver.OracleDriver";
			try {
				Class.forName(strDriverName);
			} catch (Exception e) {
				throw new Exception("can't load ORACLE Driver");
			}
			
			String strConnectionURL = "";
			// RAC text is appended unchanged after '@'. Otherwise the host:port:SID form is built;
			// for example ServerName db1, PortNumber 1521 and DBName ORCL give
			// jdbc:oracle:thin:@db1:1521:ORCL.
			if(strRAC != null && strRAC.length() != 0) {	//RAC
				strConnectionURL = "jdbc:oracle:thin:@" + strRAC;
			}else {
				strConnectionURL = "jdbc:oracle:thin:@" + strServerName + ":"
								+ strPortNumber + ":" + strDBName;
			}
			
			// Any driver failure is rewrapped with its message, and the field is reset to null so
			// a later open is not rejected as already connected.
			try {
				m_DataConnection = fnGetOracleConnection(strConnectionURL, strUserName, strPassword);
			} catch (Exception e) {
				m_DataConnection = null;
				throw new Exception("can't connect ORACLE DB. \r\nException Message\r\n" + e.getMessage()) ;
			}
			
			if(m_DataConnection == null) {
				throw new Exception("can't connect ORACLE DB. data connection is null") ;
			}
		}
	}

	/**
	 * Opens a new physical connection on every call; this path does no pooling.
	 */
	public Connection fnGetOracleConnection(String url, String user, String pwd) throws SQLException {
		return DriverManager.getConnection(url, user, pwd);
	}
	
	/**
     * ORACLE 연결해제 함수(상위 인터페이스의 함수를 구현)
     */
	public void fnCloseDataConnection() throws Exception {
		// Closes the result set, then the statement, then the connection. A failure at any step is
		// reported as one generic message, and the connection field then stays set.
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
			
		try {
			if(m_DataRS != null) {
				fnCloseRecordSet();
			}

			if(m_DataPreparedStmt != null) {
				fnCloseStatement();
			}
			
			m_DataConnection.close();
			m_DataConnection = null;
		} catch(Exception e) {
			throw new Exception("can't close DB connection");
		}
	}
	
	/**
	 * Ignores its argument and lists base tables through DatabaseMetaData without touching the
	 * member result set, so it also works while a recordset is open.
	 */
	public Vector fnGetTableInfoList(NamedValueList dummy) throws Exception {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		Vector tableInfoList = new Vector();
		
		try {
			DatabaseMetaData metaData = m_DataConnection.getMetaData();
			// The schema pattern is the connected user name, so only tables in that user's schema
			// are listed. Columns 2 to 4 are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE.
			ResultSet tableMetaData = metaData.getTables(null, metaData.getUserName(), "%", new String[]{"TABLE"});

			TableInfo tempTable = null;
			while(tableMetaData.next()) {
				tempTable = new TableInfo();
				tempTable.fnSetSchema(tableMetaData.getString(2)); //"SCHEMA"
				tempTable.fnSetName(tableMetaData.getString(3));	//"NAME"
				tempTable.fnSetType(tableMetaData.getString(4));	//"TYPE" -> TABLE
				
				tableInfoList.add(tempTable);
			}
			
			tableMetaData.close();
		}
		catch (Exception e) {
			throw new Exception("can't get table info");
		}
		
		return tableInfoList;
	}
	
	/**
	 * Returns one FieldInfo per column. A null schema name does not narrow the search, so the
	 * table name is matched in any schema.
	 */
	public Vector fnGetFieldInfoListInTable(String schemaName, String tableName) throws Exception {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(tableName == null || tableName.length() == 0) {
			throw new Exception("table name is empty");
		}
		
		Vector fldInfoList = new Vector();
		
		try {
			DatabaseMetaData metaData = m_DataConnection.getMetaData();
			// Metadata columns 4, 6 and 7 are COLUMN_NAME, TYPE_NAME and COLUMN_SIZE.
			ResultSet tableMetaData = metaData.getColumns(null, schemaName, tableName, null);

			FieldInfo tempFldInfo = null;
			while(tableMetaData.next()) {
				tempFldInfo = new FieldInfo();
				tempFldInfo.fnSetName(tableMetaData.getString(4));		
				tempFldInfo.fnSetType(tableMetaData.getString(6));
				tempFldInfo.fnSetSize(tableMetaData.getString(7));
				
				fldInfoList.add(tempFldInfo);
			}
			
			tableMetaData.close();
		}
		catch (Exception e) {
			throw new Exception("can't get field info");
		}
		
		return fldInfoList;
	}
	
	/**
	 * Catalog, schema and name patterns are all null, so every procedure and function visible to
	 * the connection is listed; columns 2 and 3 are schema and name.
	 */
	public Vector fnGetFunctionInfoList() throws Exception {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		Vector funcInfoList = new Vector();
		
		try {
			DatabaseMetaData metaData = m_DataConnection.getMetaData();
			ResultSet funcMetaData = metaData.getProcedures(null, null, null);

			FunctionInfo tempFuncInfo = null;
			while(funcMetaData.next()) {
				tempFuncInfo = new FunctionInfo();
				tempFuncInfo.fnSetSchema(funcMetaData.getString(2));
				tempFuncInfo.fnSetName(funcMetaData.getString(3));
				
				funcInfoList.add(tempFuncInfo);
			}
			
			funcMetaData.close();
		}
		catch (Exception e) {
			throw new Exception("can't get function info");
		}
		
		return funcInfoList;
	}
	
	public Vector fnGetParameterInfoListInFunction(String schemaName, String functionName) throws Exception {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(functionName == null || functionName.length() == 0) {
			throw new Exception("function name is empty");
		}
		
		Vector paramInfoList = new Vector();
		
		try {
			DatabaseMetaData metaData = m_DataConnection.getMetaData();
			// Columns 4, 5, 7 and 9 of getProcedureColumns are COLUMN_NAME, COLUMN_TYPE, TYPE_NAME
			// and LENGTH.
			ResultSet paramMetaData = metaData.getProcedureColumns(null, schemaName, functionName, null);

			ParameterInfo tempParamInfo = null;
			while(paramMetaData.next()) {
				tempParamInfo = new ParameterInfo();	
				tempParamInfo.fnSetName(paramMetaData.getString(4));
				// Maps the JDBC direction code to a label. Each of the six constants has a case,
				// and any other code leaves the parameter type unset.
				switch(paramMetaData.getInt(5)) {
					case DatabaseMetaData.procedureColumnUnknown:
						tempParamInfo.fnSetParameterType("Unknown");
						break;
					case DatabaseMetaData.procedureColumnIn:
						tempParamInfo.fnSetParameterType("In");				
						break;
					case DatabaseMetaData.procedureColumnInOut:
						tempParamInfo.fnSetParameterType("InOut");				
						break;
					case DatabaseMetaData.procedureColumnResult:
						tempParamInfo.fnSetParameterType("Result");				
						break;
					case DatabaseMetaData.procedureColumnOut:
						tempParamInfo.fnSetParameterType("Out");				
						break;
					case DatabaseMetaData.procedureColumnReturn:
						tempParamInfo.fnSetParameterType("Return");				
						break;				
				}			
				tempParamInfo.fnSetType(paramMetaData.getString(7));
				tempParamInfo.fnSetSize(paramMetaData.getString(9));
				
				paramInfoList.add(tempParamInfo);
			}
			
			paramMetaData.close();
		}
		catch(Exception e) {
			throw new Exception("can't get function parameter info");
		}
		
		return paramInfoList;
	}
	
	/**
     * SQL문을 실행하고
     * ResultSet을 멤버 변수로 가지고 있다.
     * @param strSQL SQL문
     */
	public void fnOpenRecordSetBySQL(String strSQL) throws Exception {		
		// Every open path checks, before creating any statement, that a connection exists and that
		// no result set is open.
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(m_DataRS != null) {
			throw new Exception("already opened recordset");
		}
		
		if(strSQL == null || strSQL.length() == 0) {
			throw new Exception("sql is empty");
		}
		
		try {
			//stored procedure, rex_event, rex_result인 경우는 별도로 처리
			if(strSQL.toUpperCase().startsWith("CALL")) {
				// Text starting with CALL, in any case, goes to the stored-procedure path, which
				// sets m_callstmt and m_DataRS itself.
				getDataJDBCOracleSP(strSQL);
			} else if(strSQL.toUpperCase().startsWith("REX_EVENT") || strSQL.toUpperCase().startsWith("REX_RESULT")) {
				// Batch text is split into pre-event statements, one result statement and
				// post-event statements. Each part runs by recursing into this method, so an event
				// may itself be a CALL or plain SQL.
				HashMap hashmap					= parseMultiSQL(strSQL);
				
				List  prelist					= (List) hashmap.get("preevent");
				String sqlresult			    = (String)hashmap.get("result");
				List  postlist					= (List) hashmap.get("postevent");
				String sqltext					= "";
				
				//사전이벤트
				for (int i = 0; i < prelist.size(); i++) { 
					// Each pre-event is opened and closed at once, so its rows are discarded and
					// the next recursive call passes the already-opened check.
					sqltext = prelist.get(i).toString();
					fnOpenRecordSetBySQL(sqltext);
					fnCloseRecordSet();
					fnCloseStatement();
				}
				
				//result문을 실행해 결과셋 반환
				fnOpenRecordSetBySQL(sqlresult);
				// The result's result set and statements are parked in locals and the fields
				// cleared. Post-events can then open, and their fnCloseStatement calls cannot
				// close the statements the result set depends on.
				ResultSet resultRS				= m_DataRS;
				PreparedStatement resultStmt	= m_DataPreparedStmt;
				CallableStatement resultCall	= m_callstmt;
				m_DataRS = null;
				m_DataPreparedStmt = null;
				m_callstmt = null;
				
				//사후이벤트
				for (int i = 0; i < postlist.size(); i++) { 
					sqltext = postlist.get(i).toString();
					fnOpenRecordSetBySQL(sqltext);
					fnCloseRecordSet();
					fnCloseStatement();
				}
				
				// Restoring the parked objects makes the result statement's rows the ones callers
				// read, even though the post-events ran after it.
				m_DataRS = resultRS;
				m_DataPreparedStmt = resultStmt;
				m_callstmt = resultCall;
			} else {
				// Plain SQL is prepared without parameters, and its result set is kept in
				// m_DataRS.
				m_DataPreparedStmt = m_DataConnection.prepareStatement(strSQL);
				m_DataRS = m_DataPreparedStmt.executeQuery();
			}				
		} catch(Exception e) {
			// Every failure, including those from the parsers and recursive calls, is rewrapped
			// with the inner message, so a failure inside a batch gains one prefix per nesting
			// level.
			throw new Exception("can't open recordset by sql" + "(" + e.getMessage() + ")");
		}
	}

	/**
     * SQL문을 이용하여 ORACLE에서 ResultSet을 오픈한다.(파라미터 쿼리용)
     * @param strSQL SQL문
     * @param ntvList parameter Value List
     */
	public void fnOpenRecordSetBySQL(String strSQL, NamedValueTypeList ntvList) throws Exception  {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(m_DataRS != null) {
			throw new Exception("already opened recordset");
		}
		
		if(strSQL == null || strSQL.length() == 0) {
			throw new Exception("sql is empty");
		}
		
		try {
			// Unlike the single-argument form, nothing is routed to the CALL or rex paths; the
			// text is prepared directly with its ? placeholders.
			m_DataPreparedStmt = m_DataConnection.prepareStatement(strSQL);
        	
			int nSize = ntvList.fnGetSize();
		
			if (nSize > 0) {
				for (int i = 1; i < nSize+1; i++) {	//파라미터는 1부터 시작

				// List entry i-1 fills placeholder i, so the list order must match the placeholder
				// order; with an empty list the query runs unbound.
				NamedValueType nvt = ntvList.fnGetNamedValueType(i-1);

				String strParaName = nvt.fnGetName();
				String strParaValue = nvt.fnGetValue();
				String strParaType = nvt.fnGetType();

				// Both branches bind with setString, so every value is sent as a string whatever
				// its declared type.
				if(strParaType.equalsIgnoreCase("STRING"))
					m_DataPreparedStmt.setString(i, strParaValue);				
					
				else				
					m_DataPreparedStmt.setString(i, strParaValue);

				}
			}
			
			m_DataRS = m_DataPreparedStmt.executeQuery();

		} catch(Exception e) {
			throw new Exception("can't open recordset by sql" + "(" + e.getMessage() + ")");
		}
	}
	
	/**
     * Function문을 실행하고
     * ResultSet을 멤버 변수로 가지고 있다.
     * @param strFunction Function문
     * @param ntvList 파라미터값리스트
     * @param strKey 결과셋 번호
     */
	public void fnOpenRecordSetByFunction(String strFunction,
			NamedValueList ntvList, String strKey) throws Exception {		
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(m_DataRS != null) {
			throw new Exception("already opened recordset");
		}
		
		if(strFunction == null || strFunction.length() == 0) {
			throw new Exception("function name is empty");
		}

		CallableStatement callstmt = null;
		int nSize = 0;
		try {
			// fnMakeCallStatement gets the full list size. For example, 3 entries give {call
			// F(?,?,?)}: entries 0 and 1 bind placeholders 1 and 2, placeholder 3 becomes the
			// cursor, and the last entry's value is never sent.
			callstmt = m_DataConnection.prepareCall(
					fnMakeCallStatement(strFunction, ntvList.fnGetSize()));
			// Kept in the field so fnCloseStatement releases it after the cursor has been read.
			m_callstmt = callstmt;

			nSize = ntvList.fnGetSize();
			if (nSize > 0) {
				for (int i = 1; i < nSize; i++) {	//입력 파라미터
					callstmt.setString(i, ntvList.fnGetNamedValue(i - 1)
							.fnGetValue());
				}
				callstmt.registerOutParameter(nSize, OracleTypes.CURSOR);	//출력(레코드셋) 파라미터
			}
			callstmt.execute();
		} catch(Exception e) {
			throw new Exception("can't open recordset by function" + "(" + strFunction + ")");
		}
		
		try {
			// strKey picks which result to move to: a key n above 1 calls getMoreResults n-1 times
			// and fails if results run out. A null or non-numeric key is swallowed, leaving the
			// first result.
			int nKey = Integer.parseInt(strKey);
			if (nKey > 1) {
				for (int i = 2; i <= nKey; i++) {
					if (!callstmt.getMoreResults()) {
						throw new Exception("can't find function result by key" + "(" + strKey + ")");
					}
				}
			}			
		} catch(ClassCastException e) {
			throw new Exception("can't find function result by key" + "(" + strKey + ")");
		} catch(NumberFormatException e) {
			// nKey를 전달받지 않았을때 default값으로 처리기 위해서
		} catch(Exception e) {
			throw new Exception("can't find function result by key" + "(" + strKey + ")");
		}
		
		try {
			// The cursor is always read from the last placeholder, nSize, and cast to ResultSet; a
			// null cursor is reported as an error.
			m_DataRS = (ResultSet) callstmt.getObject(nSize);
			if(m_DataRS == null) {
				throw new Exception("function result is null");
			}
		} catch(Exception e) {
			throw new Exception("can't get function result");
		}
	}
	
	/**
	 * Same flow as the NamedValueList overload, except that entries carry a type; the type is
	 * read, but the value is bound as a string either way.
	 */
	public void fnOpenRecordSetByFunction(String strFunction,
			NamedValueTypeList ntvList, String strKey) throws Exception  {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(m_DataRS != null) {
			throw new Exception("already opened recordset");
		}
		
		if(strFunction == null || strFunction.length() == 0) {
			throw new Exception("function name is empty");
		}
		
		int nSize = 0;
		CallableStatement callstmt = null;
		try {
			callstmt = m_DataConnection.prepareCall(
					fnMakeCallStatement(strFunction, ntvList.fnGetSize()));
			m_callstmt = callstmt;
			
			nSize = ntvList.fnGetSize();
			
			if (nSize > 0) {
				for (int i = 1; i < nSize; i++) {	//입력 파라미터
					NamedValueType nvt = ntvList
							.fnGetNamedValueType(i - 1);
					String strParaType = nvt.fnGetType();
					if (strParaType.equalsIgnoreCase("STRING")) {
						callstmt.setString(i, nvt.fnGetValue());
					} else {
						callstmt.setString(i, nvt.fnGetValue());	//아무 타입도 없는경우이면 스트링으로 처리
					}
				}
				
				callstmt.registerOutParameter(nSize, OracleTypes.CURSOR);	//출력(레코드셋) 파라미터
			}
			callstmt.execute();	
		} catch(Exception e) {
			throw new Exception("can't open recordset by function" + "(" + strFunction + ")");
		}
		
		try {
			// Key handling matches the other overload: only a parsable key above 1 moves through
			// extra results.
			int nKey = Integer.parseInt(strKey);
			if (nKey > 1) {
				for (int i = 2; i <= nKey; i++) {
					if (!callstmt.getMoreResults()) {
						throw new Exception("can't find function result by key" + "(" + strKey + ")");
					}
				}
			}
		} catch(ClassCastException e) {
			throw new Exception("can't find function result by key" + "(" + strKey + ")");
		} catch(NumberFormatException e) {
			// nKey를 전달받지 않았을때 default값으로 처리기 위해서
		} catch(Exception e) {
			throw new Exception("can't find function result by key" + "(" + strKey + ")");
		}		

		try {
			m_DataRS = (ResultSet) callstmt.getObject(nSize);
			if(m_DataRS == null) {
				throw new Exception("function result is null");
			}
		} catch(Exception e) {
			throw new Exception("can't get function result");
		}		
	}

	/**
     * 현재 Field Info List를 구한다.
     * @return Vector FiledInfoList
     */
	public Vector fnGetRecordSetFieldInfoList() throws Exception {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}

		if(m_DataRS == null) {
			throw new Exception("not open recordset");
		}

		Vector fldInfoList = new Vector();
		
		int nColCount = 0;
		try {
			// The column metadata of the open result set drives the list; JDBC columns are
			// 1-based, so the loop runs from 1 to nColCount.
			nColCount = m_DataRS.getMetaData().getColumnCount();
		} catch (SQLException e) {
			// The SQL error is passed to LogWriter together with a context text, and the string it
			// returns is appended after the cause message.
			throw new Exception( "\r\n" +  "원인 : " +e.getMessage() + "\r\n" + LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList) : Can't get field infomation.", e));
		}
		
		if(nColCount > 0) {
			for( int i = 1; i <= nColCount; i++ ) {
				FieldInfo fldInfo = new FieldInfo();
				
				try {
					fldInfo.fnSetName( m_DataRS.getMetaData().getColumnName(i));
				}  catch (SQLException e) {
					throw new Exception( "\r\n" +  "원인 : " +e.getMessage() + "\r\n" + LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList e1) : Can't get field infomation.", e));
				}

				try {
					fldInfo.fnSetType( m_DataRS.getMetaData().getColumnTypeName(i));
				}  catch (SQLException e) {
					throw new Exception("\r\n" +  "원인 : " +e.getMessage() + "\r\n" + LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList e2) : Can't get field infomation.", e));
				}

				try {
					// CLOB, BLOB 타입만 Precision 값을 0으로 나와서 별도로 처리
					if (m_DataRS.getMetaData().getColumnTypeName(i).toUpperCase().equals("BLOB")  ||
						m_DataRS.getMetaData().getColumnTypeName(i).toUpperCase().equals("CLOB") ) {
						fldInfo.fnSetSize("");
					}
					else {
						// Other types report their precision as text, so a column with precision
						// 10 gives "10".
						fldInfo.fnSetSize( Integer.toString( m_DataRS.getMetaData().getPrecision(i)));
					}
				}  catch (SQLException e) {
					throw new Exception("\r\n" +  "원인 : " +e.getMessage() + "\r\n" + LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList e3) : Can't get field infomation.", e));
				}
				fldInfoList.add(fldInfo);
			}
		}

		return fldInfoList;	
	}
	
	/**
     * ORACLE ResultSet Close
     */
	public void fnCloseRecordSet() throws Exception {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(m_DataRS == null) {
			throw new Exception("no opened recordset");
		}
		
		// Clearing the field lets the open methods accept a new query; the statement behind it
		// stays open until fnCloseStatement.
		try {
			m_DataRS.close();
			m_DataRS = null;
		} catch(Exception e) {
			throw new Exception("can't close recordset");
		}
		m_DataRS = null;	
	}

	/**
     * current Statement  Close
     */
	public void fnCloseStatement() throws Exception {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(m_DataPreparedStmt == null) {
			//아무일도 하지 않는다.
		}
		
		// Closes the prepared and callable statements, ignoring errors from each close, and always
		// clears both fields; unlike fnCloseRecordSet, it does not require anything to be open.
		try {
			if (m_DataPreparedStmt != null) {
				try {
					m_DataPreparedStmt.close();	
				} catch(Exception e) {}
			}			
			m_DataPreparedStmt = null;
		
			if (m_callstmt != null) {
				try {
					m_callstmt.close();	
				} catch(Exception e) {}
			}			
			m_callstmt = null;
		} catch(Exception e) {
			throw new Exception(LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList e3) : Can't close statement.", e));
		}
		m_DataPreparedStmt = null;	
	}

	/**
     * 현재 오픈되어 있는 RecordSet의 다음 Row를 가져온다
     * @return Vector 현재 row data list
     */
	public Vector fnGetNextRowDataList() throws Exception {
		if(m_DataConnection == null) {
			throw new Exception("not connected DB");
		}
		
		if(m_DataRS == null) {
			throw new Exception("not open recordset");
		}

		// Advances the cursor and converts the current row through DBUtil. Null signals the end of
		// the rows, so callers loop until null and then close the recordset.
		if(m_DataRS.next()) 
			return DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
		else
			return null;
	}
	
	/**
     * Function문을 콜문으로 변환해서 반환
     * @param strFunction
     *            String
     * @param nFuncParaCount
     *            int
     * @return String
     */
	public String fnMakeCallStatement(String strFunction, int nFuncParaCount) {
		// Builds JDBC escape syntax: 0 gives {call F}, 1 gives {call F(?)} and 3 gives {call
		// F(?,?,?)}. The loop adds nFuncParaCount-1 copies of "?," and the final "?)" closes the
		// list.
		String strCallStmt = "";
		strCallStmt += "{call ";
		strCallStmt += strFunction;
		if (nFuncParaCount > 0) {
			strCallStmt += "(";
			if(nFuncParaCount >= 2) {
				for (int i = 0; i < nFuncParaCount - 1; i++) {
					strCallStmt += "?,";
				}
			}
			strCallStmt += "?)";
		}
		strCallStmt += "}";
		return strCallStmt;
	}
	
	/**
     * Function문 실행 후 메타데이터값 데이터셋반환
     * OracleTypes.CURSOR type 결과셋 반환
     * @param query
     *            String
     */
    public void getDataJDBCOracleSP(String query)
    throws Exception {
    	
		HashMap hmret					= null;
		List paramList					= null;
		List prototype					= null;
		List resultPara					= null;
		String strSQL					= "";
    	//SQL문을 파라미터만 모두 리스트로 리턴
    	hmret = parseSQL2(query);
    	// parseSQL2 puts the name under "function" and the arguments under "parameter", plus any
    	// named tail groups such as "prototype" and "return".
    	String functionname = (String) hmret.get("function");		//function name 
    	
    	// With a prototype, each parameter has a type letter: C marks an output cursor and
    	// anything else is bound as a string. For example, CALL F(a, b, c) prototype(S, S, C)
    	// return(c) gives {call F(?,?,?)}, binds a and b, and registers and reads placeholder 3 as
    	// the cursor.
    	if(hmret.get("prototype") != null) {
    		paramList = (List) hmret.get("parameter");
    		prototype = (List) hmret.get("prototype");
    		resultPara = (List) hmret.get("return");
    		strSQL = "{call " + functionname + "(";

    		// Adds one '?' per parameter, comma-separated, so 3 parameters give (?,?,?).
    		for(int i = 1; i <= paramList.size(); i++) {
    		    strSQL += "?";
    		    if(paramList.size() > i)    	
    				strSQL += ',';
    		}
    		
    		strSQL += ")}";
    		
	     	int			resultIndex = 0;
			
			try {
				m_callstmt = m_DataConnection.prepareCall(strSQL);
	            
				for(int i = 0; i < prototype.size(); i++) {
					String strPType = prototype.get(i).toString();
					
					if (!strPType.equalsIgnoreCase("C")) {
						m_callstmt.setString(i + 1, paramList.get(i).toString());
					} else {
						// resultIndex stays 0 unless a cursor parameter's text equals the first
						// return entry; if several match, the last one wins.
						if(paramList.get(i).equals(resultPara.get(0))) {
							resultIndex = i + 1;
						}
						
						m_callstmt.registerOutParameter(i + 1, OracleTypes.CURSOR);
					}
	            }
		    	
		    	m_callstmt.execute();
		    	m_DataRS = (ResultSet) m_callstmt.getObject(resultIndex);
    		
            } catch (Exception e) {
				throw new Exception("can't open recordset by sp" + " (" + strSQL + ")");
            }	
    	} else {
	    	// Without a prototype, parseSQL puts the procedure name at index 0, so list index
	    	// equals placeholder index and the extra slot becomes the trailing cursor. For
	    	// example, CALL P('x', null) gives [P, x, null] and {call P(?,?,?)}, with 1 = 'x', 2 =
	    	// SQL NULL and 3 = the cursor.
	    	paramList = parseSQL(query);
	    	strSQL = "{call " + functionname + "(";
    		
    		for(int i = 1; i <= paramList.size() ;i++) {
    		    strSQL += "?";
    		    if( paramList.size() > i)
    				strSQL += ',';
    		}
    		
    		strSQL += ")}";
			
			try {
				m_callstmt = m_DataConnection.prepareCall(strSQL);
	            
				for(int i = 1; i < paramList.size(); i++) {
					// The literal text null, in any case, is bound as SQL NULL; quoting it does
					// not prevent this, because parseParameter strips the quotes.
					if(!paramList.get(i).toString().equalsIgnoreCase("null")) {
						m_callstmt.setString(i, paramList.get(i).toString());
					} else {
						m_callstmt.setNull(i, Types.NULL);
					}
	            }			
				
				m_callstmt.registerOutParameter(paramList.size(), OracleTypes.CURSOR);
		    	
		    	m_callstmt.execute();
		    	m_DataRS = (ResultSet) m_callstmt.getObject(paramList.size());
    		
            } catch (Exception e) {
				throw new Exception("can't open recordset by sp" + " (" + strSQL + ")");
            }
    	}
    }
    
    /**
     * 스토어드 프로시저 호출문에 사용할 SQL문을 파싱하여 파라미터만 List로 리턴
     * @return List
     */
    public List parseSQL(String strSQL)
    throws Exception {
		
	    String strParaList = "";
	    String strFuncStmt = "";
	    List  strlst=new ArrayList<String>();
	    try {
            // Drops the first four characters (the CALL keyword), takes the text up to the first
            // '(' as the name, and takes everything between that '(' and the final character as
            // the arguments. A missing '(' makes substring throw, and the error is rewrapped.
            strFuncStmt = strSQL.substring(4).trim();
            strParaList = strFuncStmt.substring(0, strFuncStmt.indexOf("(")).trim();
            strFuncStmt = strFuncStmt.substring( strFuncStmt.indexOf("(") + 1, strFuncStmt.length() - 1 ).trim();
            strlst.add(strParaList);
            
            strlst = parseParameter( strlst, strFuncStmt );
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
        return strlst;
	}
    
    /**
     * 스토어드 프로시저 호출문에 사용할 SQL문을 파싱하여 파라미터만 HashMap으로 리턴
     * @return HashMap
     */
    public static HashMap parseSQL2(String strSQL)
    throws Exception {
	    HashMap hmpara = new HashMap();
	    String strParaList = "";
	    String strFuncStmt = "";
	    
	    try {
            // Same slicing as parseSQL, but the name goes under "function", and the argument text,
            // which may still hold later named groups, goes to parseParameter2 under "parameter".
            strFuncStmt = strSQL.substring(4).trim();
            strParaList = strFuncStmt.substring(0, strFuncStmt.indexOf("(")).trim();
            strFuncStmt = strFuncStmt.substring( strFuncStmt.indexOf("(") + 1, strFuncStmt.length() - 1 ).trim();
            hmpara.put("function", strParaList);            
            parseParameter2( hmpara, "parameter", strFuncStmt );            
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
        return hmpara;
	}
    
    /**
     * 스토어드 프로시저 문장에서 파라미터만 리스트에 저장한다.
     * @param llist List
     * @param slist String
     * @return List
     */
    public List parseParameter(List llist, String slist) {
		// Splits on commas outside single quotes, so 'a,b', 1 yields a,b and 1. The last character
		// always closes a parameter, and empty argument text adds nothing.
		boolean bIsQuot = false;
		String strPara = "";

		for (int i = 0; i < slist.length(); i++) {
		    strPara += slist.charAt(i);
		    
		    //따옴표가 시작하면 다음 따옴표가 나오기 전까지는 콤마가 있어도 파라미터를 구분지을 수 없다(단순 스트링)
		    //즉, 따옴표 안에 콤마가 들어가서 파라미터를 잘라갔다면 그것은 잘못된 파싱결과이므로...

		    if(slist.charAt(i)=='\'') {
		    	//따옴표가 시작되거나 끝내는 조건 검사
		    	bIsQuot = (bIsQuot==false) ? true : false;
		    }
		    
		    //따옴표 안에 있는지 검사 == 파라미터의 스트링이 아니면 파라미터를 구분하는 콤마인지 검사        	    
		    if(bIsQuot==false && slist.charAt(i)==',' || i + 1 == slist.length()) {
				// Drops the separating comma, if the chunk ended with one, before trimming.
				if(strPara.substring(strPara.length() - 1, strPara.length()).equals(","))
				    strPara = strPara.substring(0, strPara.length() - 1).trim();
				else 
				    strPara = strPara.substring(0, strPara.length()).trim();
		
				if (strPara.substring(0, 1).equals("'")) {
				    strPara = strPara.substring(1, strPara.length() - 1);
				}
				
				// Two quotes inside a value stand for one, so 'it''s' becomes it's after the outer
				// quotes are removed.
				if(strPara.indexOf("''") > -1) 
				    strPara = replaceString(strPara, "''", "'");
				
				llist.add(strPara.trim());
				
				strPara = "";
		    }
		}
		
		return llist;
	}
    
    /**
     * 스토어드 프로시저 문장에서 파라미터만 리스트에 저장한다.
     * @param hlist HashMap
     * @param tempkey String 
     * @param slist String
     */
    public static void parseParameter2(HashMap hlist, String tempkey, String slist) {
		// Works like parseParameter but also splits off named groups. When the next character is
		// an unquoted ')', the text from two characters later up to '(' becomes a key, and the
		// rest is parsed recursively under it; the character right after ')' is skipped, so a
		// separator such as a space is expected there.
		boolean bIsQuot = false;
		String strPara = "", temp = "", temppara = "";
		List llist=new ArrayList();
		
		for (int i = 0; i < slist.length(); i++) {
		    strPara += slist.charAt(i);
		    
		    //따옴표가 시작하면 다음 따옴표가 나오기 전까지는 콤마가 있어도 파라미터를 구분지을 수 없다(단순 스트링)
		    //즉, 따옴표 안에 콤마가 들어가서 파라미터를 잘라갔다면 그것은 잘못된 파싱결과이므로...
		    if(slist.charAt(i)=='\'') {
		    	//따옴표가 시작되거나 끝내는 조건 검사
		    	bIsQuot = (bIsQuot==false) ? true : false;
		    }
		    
		    //')' 뒤에 이어지는 이름(파라미터 목록)을 별도 키로 재귀 파싱
		    if(bIsQuot==false && i < slist.length()-1 && slist.charAt(i+1) == ')') {
		    	// For example, with a, b, c) prototype(S, S, C) return(c the key is prototype and
		    	// S, S, C) return(c recurses, which in turn stores return = [c].
		    	temp = slist.substring(i+3);
		    	temppara = temp.substring(0, temp.indexOf("(")).trim();
		    	temp = temp.substring(temp.indexOf("(") + 1).trim();
		    	parseParameter2(hlist, temppara, temp); 
		    	
		    	//이미 끝났음을 나타내는 ')' 를 파싱하지 않게 삭제처리 한다.(본래대로 원복)
		    	slist = slist.substring(0, i+1); 
		    }
		    
		    //따옴표 안에 있는지 검사 == 파라미터의 스트링이 아니면 파라미터를 구분하는 콤마인지 검사        	    
		    if(bIsQuot==false && slist.charAt(i)==',' || i + 1 == slist.length()) {
				if(strPara.substring(strPara.length() - 1, strPara.length()).equals(","))
				    strPara = strPara.substring(0, strPara.length() - 1).trim();
				else 
				    strPara = strPara.substring(0, strPara.length()).trim();
		
				if (strPara.substring(0, 1).equals("'")) {
				    strPara = strPara.substring(1, strPara.length() - 1);
				}
				
				if(strPara.indexOf("''") > -1) 
				    strPara = replaceString(strPara, "''", "'");
				
				llist.add(strPara.trim());
				// The same list object is put on every close, so the key ends up holding every
				// parameter gathered at this level. A group with no text never gets a key, and
				// that absence is how getDataJDBCOracleSP chooses its branch.
				hlist.put(tempkey, llist);
				strPara = "";
		    }
		}
	}

    /**
     * rex_event/rex_result 문장을 파싱하여 사전이벤트, 결과문, 사후이벤트를 HashMap으로 리턴한다.
     * @return HashMap
     */
    public HashMap parseMultiSQL(String strSQL) throws Exception {
		HashMap hashmap 			= new HashMap();
	    List    prelist				= new ArrayList();
	    List    postlist			= new ArrayList();
		int		nresult				= 0;
		
		try {
			int 		npreto			= 0;
			int 		npostto			= 0;
			int 		nprevtmp		= 0;
			int 		nposttmp		= 0;
		    String		strtmpsql		= "";
		    
		    //키워드는 대소문자를 가리지 않는다
		    strSQL = strSQL.replaceAll("(?i)rex_result", "rex_result").replaceAll("(?i)rex_event", "rex_event");
			// The keywords have just been lower-cased so indexOf finds them. rex_result is 10
			// characters and rex_event is 9, which is why those offsets skip a keyword to reach
			// its bracketed text.
			nresult = strSQL.indexOf("rex_result", 0);

			//results()이 없으면 에러
		    if(nresult < 0)
		    	throw new Exception("not found rex_result().");
		    
		    //result문 따서 저장
			nposttmp = strSQL.indexOf("rex_event", nresult);
			
			// The result text runs to the first rex_event after rex_result, or to the end, and its
			// first and last characters, the brackets, are then dropped. For example,
			// rex_event(DELETE T) rex_result(SELECT * FROM T) rex_event(COMMIT) gives the result
			// SELECT * FROM T.
			if(nposttmp > -1)
				strtmpsql = strSQL.substring(nresult + 10, nposttmp - 1).trim();
			else
				strtmpsql = strSQL.substring(nresult + 10, strSQL.length()).trim();
			
			hashmap.put("result", strtmpsql.substring(1,strtmpsql.length() - 1));
			
			//사전이벤트 따서 저장
			nprevtmp = strSQL.indexOf("rex_event", 0);
			
		    // Pre-events are the rex_event occurrences before rex_result, each running up to the
		    // next occurrence or to rex_result, so the example yields [DELETE T]. Taking npreto as
		    // the next start ends the loop once it passes rex_result or is -1.
		    while(nprevtmp < nresult && nprevtmp > -1) {
		    	npreto = strSQL.indexOf("rex_event", nprevtmp + 11);
		    	
		    	if(npreto < nresult && npreto > -1) {
		    		strtmpsql = strSQL.substring(nprevtmp + 9, npreto - 1).trim();
		    		prelist.add(strtmpsql.substring(1, strtmpsql.length() - 1));
		    		nprevtmp = npreto;
		    	} else {
		    		strtmpsql = strSQL.substring(nprevtmp + 9, nresult - 1).trim();
		    		prelist.add(strtmpsql.substring(1, strtmpsql.length() - 1));
		    		nprevtmp = npreto;
		    	}
		    }
		    
		    hashmap.put("preevent", prelist);
		    
		    //사후이벤트 따서 저장
		    while(nposttmp > nresult && nposttmp > -1) {
		    	// Post-events mirror this, running from each rex_event after rex_result to the
		    	// next one or to the end, so the example yields [COMMIT]; with none, the list
		    	// stays empty.
		    	npostto = strSQL.indexOf("rex_event", nposttmp + 11);
		    	
		    	if(npostto > nresult && npostto > -1) {
		    		strtmpsql = strSQL.substring(nposttmp + 9, npostto - 1).trim();
		    		postlist.add(strtmpsql.substring(1, strtmpsql.length() - 1));
		    		nposttmp = npostto;
		    	} else {
		    		strtmpsql = strSQL.substring(nposttmp + 9, strSQL.length()).trim();
		    		postlist.add(strtmpsql.substring(1, strtmpsql.length() - 1));
		    		nposttmp = npostto;
		    	}
		    }
		    
		    hashmap.put("postevent", postlist);	    
        } catch (Exception e) {
            // Parsing errors, including substring failures on malformed text, are rewrapped with
            // the original exception type and message in the new message.
            throw new Exception(e.toString());
        }
		
        return hashmap;
	}
	
    /**
     * 문자열을 치환한다.
     * @param line String 원본문자열
     * @param tocheck String 비교문자열
     * @param repstring String 대체문자열
     * @return String 치환된문자열
     */
	public static String replaceString(String line, String tocheck,
			String repstring) {
		int index = 0;
		// Any null input returns the line unchanged.
		if (line == null || tocheck == null || repstring == null) {
			return line;
		}
		while (index >= 0) {
			index = line.indexOf(tocheck, index);
			if (index >= 0) {
				line = line.substring(0, index) + repstring
						+ line.substring(index + tocheck.length());
				// Scanning resumes after the inserted text, so replacements are not matched again;
				// replacing '' with ' in a''b'' gives a'b'.
				index += repstring.length();
			}
		}
		return line;
	}
}
