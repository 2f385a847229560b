/*
 * Registers a new named data connection. It loads the connection and source properties through the
 * PropertiesManager singleton and rejects the request if either is missing, if the name is taken
 * or if the source type is unknown. Otherwise it builds a DataConnection from the request's fields
 * and parameters, adds it, saves the connection properties and answers "OK". Each rejection throws
 * before anything is changed, so a failed request leaves the stored connections as they were.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.DataSourceProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestAddConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorAddConnection {

	public static void fnProcess(RequestAddConnection P_rRequestAddConnection, HttpServletResponse P_rResponse, ServletContext P_rServletContext, HttpSession P_rHttpSession) throws Exception {
        DataConnectionProperties   L_rDataConnectionProperties   = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(P_rServletContext);
        if(L_rDataConnectionProperties == null)
        {
        	throw new Exception("can't find Connection Properties");
        }
        
        DataSourceProperties       L_rDataSourceProperties       = PropertiesManager.fnGetInstance().fnLoadSourceProperties(P_rServletContext);
        if(L_rDataSourceProperties == null)
        {
        	throw new Exception("can't find Source Properties");
        }
        
        // 이미 등록된 Connection 인가 확인 
        if(L_rDataConnectionProperties.fnGetDataConnectionByName(P_rRequestAddConnection.fnGetConnectionName()) != null)
        {
        	throw new Exception("already belong same named Data Connection");
        }

        // DataSource 가 있는가 확인
        if(L_rDataSourceProperties.fnGetDataSourceByType(P_rRequestAddConnection.fnGetSourceType()) == null)
        {
        	throw new Exception("can't find Data Source("+P_rRequestAddConnection.fnGetSourceType()+")");
        }
        
        // create DataConnection
        DataConnection L_rDataConnection = new DataConnection();
        // The six scalar fields are copied straight from the request with no checks of their own;
        // only the name and source type were validated above.
        L_rDataConnection.fnSetName(P_rRequestAddConnection.fnGetConnectionName());
        L_rDataConnection.fnSetDataSourceType(P_rRequestAddConnection.fnGetSourceType());
        L_rDataConnection.fnSetDataCodePage(P_rRequestAddConnection.fnGetDataCodePage());
        L_rDataConnection.fnSetSplitDataSet(P_rRequestAddConnection.fnGetSplitDataSet());
        L_rDataConnection.fnSetSplitRow(P_rRequestAddConnection.fnGetSplitRow());
        L_rDataConnection.fnSetSplitCol(P_rRequestAddConnection.fnGetSplitCol());
        // set ConnectionParameterList
        for(int i=0, iMax = P_rRequestAddConnection.fnGetConnectionParameterList().fnGetSize(); i < iMax ; i++)
        {
        	// Each parameter is copied into a fresh NamedValue, so the stored connection holds its
        	// own objects rather than the request's. The size is read once before the loop, so a
        	// list of 3 parameters yields 3 new entries in the same order.
        	NamedValue L_rNamedValue 		= P_rRequestAddConnection.fnGetConnectionParameterList().fnGetNamedValue(i);
        	NamedValue L_rConnNamedValue 	= new NamedValue();
        	L_rConnNamedValue.fnSetName(L_rNamedValue.fnGetName());
        	L_rConnNamedValue.fnSetValue(L_rNamedValue.fnGetValue());
        	L_rDataConnection.fnGetParameterList().fnAddNamedValue(L_rConnNamedValue);
        }		

        // The connection is added in memory before saving, so the save writes a list that already
        // contains it. "OK" is printed only if both calls return without throwing.
        L_rDataConnectionProperties.fnAddDataConnection(L_rDataConnection);        
        PropertiesManager.fnGetInstance().fnSaveConnectionProperties(L_rDataConnectionProperties);
        
        // Respone
        ResponseUtil.print("OK", P_rResponse);
        
        // The log text is built line by line with CRLF endings and written at info level after the
        // response has been sent.
        String L_sLog   = "";
		       L_sLog  += "    Client IP : "+P_rRequestAddConnection.fnGetClientIP()+"\r\n";
		       L_sLog  += "    Request   : Add Connection"+"\r\n";
		       L_sLog  += "    CoonectionName : "+P_rRequestAddConnection.fnGetConnectionName()+"\r\n";
		       L_sLog  += "    DataSourceType : "+P_rRequestAddConnection.fnGetSourceType()+"\r\n";
		       
		LogWriter.fnGetInstance().fnWriteLogForInfo(L_sLog);
    }
}
