/*
 * Holds the data server's settings as strings and moves them to and from a java.util.Properties
 * file in a given folder. The constructor sets defaults, fnLoadPropertiesFile replaces every field
 * with the file's value or a default for a missing key, and fnSavePropertiesFile writes every
 * field back, printing all but the manager password to standard output. Load and save both lock on
 * a static string literal that is the same interned object LicenseProperties locks on, so they
 * never overlap with each other or with license file access.
 */
package Zalrino.DataServer.Properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.UUID;

/********************************************************
 *	ServerProperties.java
 *       
 *	설명 : 지정된 폴더에 있는 RexDataServer.properties 파일을
 *		  읽어와 변수에 설정해주거나 반대로 RexDataServer.properties파일에 
 *		 저장하여준다.
 *
 ********************************************************/

public class ServerProperties
{
	private static String SynchronizedObject = "Synchronized Object";
	
	//Fields
	private String m_strVersion;					//버전
	private String m_strManagerPassword;			//관리자 password
	private String m_strLogType;					//로깅타입
	private String m_strLogPath;					//로그파일 경로	
	private String m_strClientCodePage;			//클라이언트 소스 인코딩타입
	private String m_strServerCodePage;			//서버 코드 인코딩 타입
	private String m_strIsCrypto;				//암호화 유무	
	private String m_strIsDBPropsCrypto;			//DB Properties 암호화 유무
	private String m_strDevMode;					//개발모드 사용 유무
	private String m_strSecureMode;				//보안접속 레벨
	private String m_strSecureModeLog;			//보안접속 로그
	private String m_strMetaFilePath;			//메타파일 서버(출력 위치)
	private String m_strMetaFileRepositoryRegEx;	//메타파일 repository 문자열
	private String m_strReportRepository;		//Report Repository
	private String m_strInternalReportPath;		//Report 파일 저장 위치
	private String m_strUseOutputStream;			//Output Stream 사용 유무
	private String m_strResponseDataEncoding;	//응답 데이터 인코딩 옵션
	/**
	 * Kept as text with default 10; neither load nor save checks that it is numeric.
	 */
	private String m_strResponseBufferSize;		//응답 데이터 크기제한
	
	public ServerProperties()
	{
		m_strVersion = "1.0.0.0";
		m_strManagerPassword = UUID.randomUUID().toString();	//no fixed password: without the setting no one can log in
		m_strLogType = "NoLog";
		m_strLogPath = "";
		m_strClientCodePage = "UTF-8";
		m_strServerCodePage = "UTF-8";
		m_strIsCrypto = "false";
		m_strIsDBPropsCrypto = "false";
		m_strDevMode = "false";
		m_strSecureMode = "0";
		m_strSecureModeLog = "false";
		m_strMetaFilePath = "";
		m_strMetaFileRepositoryRegEx = "";
		m_strReportRepository = "";
		m_strInternalReportPath = "";
		m_strUseOutputStream = "false";
		m_strResponseDataEncoding = "UTF-8";
		m_strResponseBufferSize = "10";
	}
	
	public String fnGetVersion()
	{
		return m_strVersion;
	}

	public void fnSetVersion(String m_strVersion)
	{
		this.m_strVersion = m_strVersion;
	}

	public String fnGetManagerPassword()
	{
		return m_strManagerPassword;
	}
	
	public void fnSetManagerPassword(String m_strManagerPassword)
	{
		this.m_strManagerPassword = m_strManagerPassword;
	}

	public String fnGetLogType()
	{
		return m_strLogType;
	}

	public void fnSetLogType(String m_strLogType)
	{
		this.m_strLogType = m_strLogType;
	}

	public String fnGetLogPath()
	{
		return m_strLogPath;
	}
	
	public void fnSetLogPath(String m_strLogPath)
	{
		this.m_strLogPath = m_strLogPath;
	}
	
	public String fnGetClientCodePage()
	{
		return m_strClientCodePage;
	}
	
	public void fnSetClientCodePage(String m_strClientCodePage)
	{
		this.m_strClientCodePage = m_strClientCodePage;
	}

	public String fnGetServerCodePage()
	{
		return m_strServerCodePage;
	}
	
	public void fnSetServerCodePage(String m_strServerCodePage)
	{
		this.m_strServerCodePage = m_strServerCodePage;
	}
	
	public String fnGetIsCrypto()
	{
		return m_strIsCrypto;
	}
	
	public void fnSetIsCrypto(String m_strIsCrypto)
	{
		this.m_strIsCrypto = m_strIsCrypto;
	}

	public String fnGetIsDBPropsCrypto()
	{
		return m_strIsDBPropsCrypto;
	}
	
	public void fnSetIsDBPropsCrypto(String strIsDBPropsCrypto)
	{
		m_strIsDBPropsCrypto = strIsDBPropsCrypto;
	}

	public String fnGetDevMode()
	{
		return m_strDevMode;
	}
	
	public void fnSetDevMode(String m_strDevMode)
	{
		this.m_strDevMode = m_strDevMode;
	}
	
	public String fnGetSecureMode()
	{
		return m_strSecureMode;
	}
	
	public void fnSetSecureMode(String m_strSecureMode)
	{
		this.m_strSecureMode = m_strSecureMode;
	}
	
	public String fnGetSecureModeLog()
	{
		return m_strSecureModeLog;
	}
	
	public void fnSetSecureModeLog(String m_strSecureModeLog)
	{
		this.m_strSecureModeLog = m_strSecureModeLog;
	}
	
	public String fnGetMetaFilePath()
	{
		return m_strMetaFilePath;
	}
	
	public void fnSetMetaFilePath(String m_strMetaFilePath)
	{
		this.m_strMetaFilePath = m_strMetaFilePath;
	}
	
	public String fnGetMetaFileRepositoryRegEx()
	{
		return m_strMetaFileRepositoryRegEx;
	}
	
	public void fnSetMetaFileRepositoryRegEx(String m_strMetaFileRepositoryRegEx)
	{
		this.m_strMetaFileRepositoryRegEx = m_strMetaFileRepositoryRegEx;
	}
	
	public String fnGetReportRepository()
	{
		return m_strReportRepository;
	}
	
	public void fnSetReportRepository(String m_strReportRepository)
	{
		this.m_strReportRepository = m_strReportRepository;
	}
	
	public String fnGetInternalReportPath()
	{
		return m_strInternalReportPath;
	}
	
	public void fnSetInternalReportPath(String m_strInternalReportPath)
	{
		this.m_strInternalReportPath = m_strInternalReportPath;
	}
	
	public String fnGetUseOutputStream()
	{
		return m_strUseOutputStream;
	}
	
	public void fnSetUseOutputStream(String m_strUseOutputStream)
	{
		this.m_strUseOutputStream = m_strUseOutputStream;
	}
	
	public String fnGetResponseDataEncoding()
	{
		return m_strResponseDataEncoding;
	}
	
	public void fnSetResponseDataEncoding(String m_strResponseDataEncoding)
	{
		this.m_strResponseDataEncoding = m_strResponseDataEncoding;
	}
	
	public String fnGetResponseBufferSize()
	{
		return m_strResponseBufferSize;
	}
	
	public void fnSetResponseBufferSize(String m_strResponseBufferSize)
	{
		this.m_strResponseBufferSize = m_strResponseBufferSize;
	}
	
	public void fnLoadPropertiesFile(String fpath) throws Exception
	{
		synchronized (SynchronizedObject)
		{
			FileInputStream in = null;
			
			try{
	        	in = new FileInputStream(fpath +"/RexDataServer.properties");
			}
			catch (Exception e) {
				in = null;
				// Any failure to open, such as a missing file or folder, is reported with the full
				// path that was tried.
				throw new Exception("can't find file - RexDataServer.properties =>"+ fpath +"/RexDataServer.properties");
			}
			
			Properties	property = new Properties();
			
			try
			{
				property.load(in);
			}
			catch (Exception e) {
				// No field has changed yet at this point, because all setters run only after load
				// succeeds.
				in.close();
				in = null;
				property = null;
				throw new Exception("can't read file - RexDataServer.Properties");
			}
			
			// Each key name matches the one fnSavePropertiesFile writes, so a saved file loads
			// back to the same values.
			fnSetVersion(property.getProperty("Version","1.0.0.0"));
			// A missing key gets a new random UUID on each load, so two loads give different
			// passwords, and a later save writes that random value into the file.
			fnSetManagerPassword(property.getProperty("ManagerPassword",UUID.randomUUID().toString()));
			fnSetLogType(property.getProperty("LogType","NoLog"));
			fnSetLogPath(property.getProperty("LogPath",""));
			fnSetClientCodePage(property.getProperty("ClientCodePage","UTF-8"));
			fnSetServerCodePage(property.getProperty("ServerCodePage","UTF-8"));
			fnSetIsCrypto(property.getProperty("IsCrypto", "false"));
			fnSetIsDBPropsCrypto(property.getProperty("IsDBPropsCrypto", "false"));
			fnSetDevMode(property.getProperty("DevMode", "false"));
			fnSetSecureMode(property.getProperty("SecureMode", "0"));
			fnSetSecureModeLog(property.getProperty("SecureModeLog", "false"));
			fnSetMetaFilePath(property.getProperty("MetaFilePath", ""));
			fnSetMetaFileRepositoryRegEx(property.getProperty("MetaFileRepositoryRegEx", ""));
			fnSetReportRepository(property.getProperty("ReportRepository", ""));
			fnSetInternalReportPath(property.getProperty("InternalReportPath", ""));
			// Unlike the constructor default of false, a missing key here yields empty text.
			fnSetUseOutputStream(property.getProperty("UseOutputStream", ""));
			fnSetResponseDataEncoding(property.getProperty("ResponseDataEncoding", "UTF-8"));
			fnSetResponseBufferSize(property.getProperty("ResponseBufferSize", "10"));
			

			in.close();		
			in = null;
			property = null;
		}//end of synchronized
	}//end of fnLoadPropertiesFile
	
	/**
	 * Builds a fresh Properties from the current fields and overwrites the file in fpath, locking
	 * this instance and then the shared lock. A null field makes setProperty throw
	 * NullPointerException before the file is opened, leaving the old file untouched.
	 */
	public synchronized void fnSavePropertiesFile(String fpath) throws Exception
	{		
		synchronized (SynchronizedObject)
		{
			Properties	property = new Properties();
			
			property.setProperty("Version", fnGetVersion());
			property.setProperty("ManagerPassword", fnGetManagerPassword());
			property.setProperty("LogType", fnGetLogType());
			property.setProperty("LogPath", fnGetLogPath());
			property.setProperty("ClientCodePage", fnGetClientCodePage());
			property.setProperty("ServerCodePage", fnGetServerCodePage());
			property.setProperty("IsCrypto", fnGetIsCrypto());
			property.setProperty("IsDBPropsCrypto", fnGetIsDBPropsCrypto());
			property.setProperty("DevMode", fnGetDevMode());
			property.setProperty("SecureMode", fnGetSecureMode());
			property.setProperty("SecureModeLog", fnGetSecureModeLog());
			property.setProperty("MetaFilePath", fnGetMetaFilePath());
			property.setProperty("MetaFileRepositoryRegEx", fnGetMetaFileRepositoryRegEx());
			property.setProperty("ReportRepository", fnGetReportRepository());
			property.setProperty("InternalReportPath", fnGetInternalReportPath());
			property.setProperty("UseOutputStream", fnGetUseOutputStream());
			property.setProperty("ResponseDataEncoding", fnGetResponseDataEncoding());
			property.setProperty("ResponseBufferSize", fnGetResponseBufferSize());
			
			//관리자 password는 출력하지 않는다.
			Properties logProperty = (Properties) property.clone();
			// Only the clone loses the key, so the password is still written to the file while the
			// printed copy omits it.
			logProperty.remove("ManagerPassword");
			System.out.println(logProperty);
			
			FileOutputStream fs = null;
			
			try{
	        	// Append false truncates the file on open, so a failure in store afterwards can
	        	// leave it empty or partly written.
	        	fs = new FileOutputStream( fpath +"/RexDataServer.properties", false);
			}
			catch (Exception e) {
				fs = null;
				throw new Exception("can't find file - RexDataServer.properties");
	        }
			
			try
			{
				property.store(fs, "");
			}
			catch (Exception e) {
				fs.close();
				fs = null;
				property = null;
				throw new Exception("can't write file - RexDataServer.Properties");
			}
			
			fs.close();
			fs = null;
			property = null;
		}//end of synchronized
	}//end of fnSavePropertiesFile
}
