/*
 * Keeps two response settings in one shared instance, created when the class loads.
 */
package Zalrino.DataServer;

/**
 * Response settings read from the server settings (UseOutputStream, ResponseDataEncoding).
 */
public class GlobalProperties
{
	private static GlobalProperties m_Instance = new GlobalProperties();

	/**
	 * Holds these defaults until PropertiesManager.fnLoadServerPropertiesForce loads server
	 * properties; a failed load leaves whatever values were set last.
	 */
	private boolean	m_bUseOutputStream		= false;
	private String	m_strResponseEncoding	= "UTF-8";

	public static GlobalProperties getInstance()
	{
		return m_Instance;
	}

	public boolean getUseOutputStream()
	{
		return m_bUseOutputStream;
	}

	public void setUseOutputStream(boolean bUseOutputStream)
	{
		m_bUseOutputStream = bUseOutputStream;
	}

	public String getResponseEncoding()
	{
		return m_strResponseEncoding;
	}

	public void setResponseEncoding(String strResponseEncoding)
	{
		m_strResponseEncoding = strResponseEncoding;
	}
}
