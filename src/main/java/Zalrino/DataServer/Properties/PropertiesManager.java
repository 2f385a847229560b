/*
 * One shared instance caches five settings objects. Each is loaded by calling its
 * fnLoadPropertiesFile through reflection with the stored real path. Every public method is
 * synchronized on the instance, so a lazy load and a forced reload never overlap. fnSetRealPath
 * must run before the first load, because the path is read at load time and is empty until set. No
 * method here reads its ServletContext argument.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.GlobalProperties;
import Zalrino.DataServer.ETC.LogWriter;

import javax.servlet.ServletContext;

/**
 * Loads each settings file once from the folder given by fnSetRealPath and hands back the same
 * object on later calls; the Force calls load it again. A file that can't be loaded gives null.
 */
public class PropertiesManager
{
	/**
	 * Created when the class loads, so fnGetInstance never returns null.
	 */
	private static PropertiesManager m_Instance = new PropertiesManager();

	private String						m_strRealPath				= "";
	private ServerProperties			m_ServerProperties			= null;
	private DataSourceProperties		m_SourceProperties			= null;
	private DataConnectionProperties	m_ConnectionProperties		= null;
	private LicenseProperties			m_LicenseProperties			= null;
	private CryptoProperties			m_CryptoProperties			= null;

	public static PropertiesManager fnGetInstance()
	{
		return m_Instance;
	}

	public void fnSetRealPath(String strRealPath)
	{
		m_strRealPath = strRealPath;
	}

	/**
	 * Loads a properties object from the settings folder with its fnLoadPropertiesFile; null when that fails.
	 */
	private Object fnLoadFile(Object properties)
	{
		try
		{
			// Reflection lets one helper load all five types by a shared method name; each type
			// needs a public fnLoadPropertiesFile(String).
			properties.getClass().getMethod("fnLoadPropertiesFile", new Class[] {String.class}).invoke(properties, new Object[] {m_strRealPath});
			return properties;
		}
		catch (Exception e)
		{
			// A loader's own exception comes wrapped in InvocationTargetException, so its cause
			// carries the useful message; a NoSuchMethodException has no cause, so the exception
			// itself is logged.
			Throwable cause = (e.getCause() != null) ? e.getCause() : e;
			LogWriter.fnGetInstance().fnWriteLogForError("PropertiesManager : " + cause.getMessage());
			return null;
		}
	}

	public synchronized ServerProperties fnLoadServerProperties(ServletContext context)
	{
		// A failed load caches null, so the next call tries the file again instead of failing for
		// good.
		return m_ServerProperties != null ? m_ServerProperties : fnLoadServerPropertiesForce(context);
	}

	public synchronized ServerProperties fnLoadServerPropertiesForce(ServletContext context)
	{
		// A failed forced reload replaces the cached object with null and drops the settings
		// loaded earlier.
		m_ServerProperties = (ServerProperties) fnLoadFile(new ServerProperties());
		if (m_ServerProperties != null)
		{
			LogWriter.fnGetInstance().fnSetLogType(m_ServerProperties.fnGetLogType());
			LogWriter.fnGetInstance().fnSetLogPath(m_ServerProperties.fnGetLogPath());
			// Only "true", in any case, turns the output stream on; "yes" or "1" leaves it off.
			GlobalProperties.getInstance().setUseOutputStream(m_ServerProperties.fnGetUseOutputStream().equalsIgnoreCase("true"));
			GlobalProperties.getInstance().setResponseEncoding(m_ServerProperties.fnGetResponseDataEncoding());
		}
		return m_ServerProperties;
	}

	public synchronized void fnSaveServerProperties(ServerProperties serverProperties) throws Exception
	{
		// Saves before caching, so if the save throws, the old object stays in use.
		serverProperties.fnSavePropertiesFile(m_strRealPath);
		m_ServerProperties = serverProperties;
	}

	public synchronized DataSourceProperties fnLoadSourceProperties(ServletContext context)
	{
		return m_SourceProperties != null ? m_SourceProperties : fnLoadSourcePropertiesForce(context);
	}

	public synchronized DataSourceProperties fnLoadSourcePropertiesForce(ServletContext context)
	{
		return m_SourceProperties = (DataSourceProperties) fnLoadFile(new DataSourceProperties());
	}

	public synchronized DataConnectionProperties fnLoadConnectionProperties(ServletContext context)
	{
		return m_ConnectionProperties != null ? m_ConnectionProperties : fnLoadConnectionPropertiesForce(context);
	}

	public synchronized DataConnectionProperties fnLoadConnectionPropertiesForce(ServletContext context)
	{
		return m_ConnectionProperties = (DataConnectionProperties) fnLoadFile(new DataConnectionProperties());
	}

	public synchronized void fnSaveConnectionProperties(DataConnectionProperties connectionProperties) throws Exception
	{
		connectionProperties.fnSavePropertiesFile(m_strRealPath);
		m_ConnectionProperties = connectionProperties;
	}

	public synchronized LicenseProperties fnLoadLicenseProperties(ServletContext context)
	{
		return m_LicenseProperties != null ? m_LicenseProperties : fnLoadLicensePropertiesForce(context);
	}

	public synchronized LicenseProperties fnLoadLicensePropertiesForce(ServletContext context)
	{
		return m_LicenseProperties = (LicenseProperties) fnLoadFile(new LicenseProperties());
	}

	/**
	 * The crypto settings have no forced reload; once loaded they stay cached until the
	 * application restarts, and a failed load is retried on the next call.
	 */
	public synchronized CryptoProperties fnLoadCryptoProperties(ServletContext context)
	{
		if (m_CryptoProperties == null)
			m_CryptoProperties = (CryptoProperties) fnLoadFile(new CryptoProperties());
		return m_CryptoProperties;
	}
}
