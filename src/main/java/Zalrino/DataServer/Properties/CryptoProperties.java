/*
 * Holds crypto settings as strings with in-code defaults, and reads or writes them as the file
 * Crypto.properties in a given folder. fnLoadPropertiesFile overwrites all nine fields from the
 * file, and fnSavePropertiesFile writes all nine back, replacing the file. Both hold the
 * class-wide lock while the stream is open, so a load and a save can't interleave.
 */
package Zalrino.DataServer.Properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class CryptoProperties
{
	/**
	 * A string literal is interned, so this is the same lock object LogWriter uses.
	 */
	private static String	SynchronizedObject = "Synchronized Object" ;
	
	/**
	 * Defaults apply only until a load. The flags are the text true or false, not booleans.
	 */
	private String m_WebFactory						= "Zalrino.DataServer.ETC.RexWebCrypto" ;
	private String m_WebDecode						= "true" ;
	private String m_WebEncode						= "false" ;
	private String m_WebEncodeperflush				= "true" ;
	private String m_WebEncodeperflushSeparator		= "|!|" ;
	private String m_DbfieldEncodeFactory			= "" ;
	private String m_DbfieldEncodeField				= "" ;
	private String m_DbfieldDecodeFactory			= "" ;
	private String m_DbfieldDecodeField				= "" ;
	
	public String fnGetWebFactory()
	{
	   	return m_WebFactory;
	}
	
	public void fnSetWebFactory(String strWebFactory)
	{
	   	this.m_WebFactory = strWebFactory;
	}		
	
	public String fnGetWebDecode()
	{
	   	return m_WebDecode;
	}
	
	public void fnSetWebDecode(String strWebDecode)
	{
	   	this.m_WebDecode = strWebDecode;
	}
	
	public String fnGetWebEncode()
	{
	   	return m_WebEncode;
	}
	
	public void fnSetWebEncode(String strWebEncode)
	{
	   	this.m_WebEncode = strWebEncode;
	}
	
	public String fnGetWebEncodeperflush()
	{
	   	return m_WebEncodeperflush;
	}
	
	public void fnSetWebEncodeperflush(String strWebEncodeperflush)
	{
	   	this.m_WebEncodeperflush = strWebEncodeperflush;
	}
	
	public String fnGetWebEncodeperflushSeparator()
	{
	   	return m_WebEncodeperflushSeparator;
	}
	
	public void fnSetWebEncodeperflushSeparator(String strWebEncodeperflushSeparator)
	{
	   	this.m_WebEncodeperflushSeparator = strWebEncodeperflushSeparator;
	}
	
	public String fnGetDbfieldEncodeFactory()
	{
	   	return m_DbfieldEncodeFactory;
	}
	
	public void fnSetDbfieldEncodeFactory(String strDbfieldEncodeFactory)
	{
	   	this.m_DbfieldEncodeFactory = strDbfieldEncodeFactory;
	}
	
	public String fnGetDbfieldEncodeField()
	{
	   	return m_DbfieldEncodeField;
	}
	
	public void fnSetDbfieldEncodeField(String strDbfieldEncodeField)
	{
	   	this.m_DbfieldEncodeField = strDbfieldEncodeField;
	}
	
	public String fnGetDbfieldDecodeFactory()
	{
	   	return m_DbfieldDecodeFactory;
	}
	
	public void fnSetDbfieldDecodeFactory(String strDbfieldDecodeFactory)
	{
	   	this.m_DbfieldDecodeFactory = strDbfieldDecodeFactory;
	}
	
	public String fnGetDbfieldDecodeField()
	{
	   	return m_DbfieldDecodeField;
	}
	
	public void fnSetDbfieldDecodeField(String strDbfieldDecodeField)
	{
	   	this.m_DbfieldDecodeField = strDbfieldDecodeField;
	}
	
	public void fnLoadPropertiesFile(String strPath) throws Exception
	{
		synchronized( SynchronizedObject)
		{
			FileInputStream fStream = null ;
	
			try
			{
				 // The path is the folder plus /Crypto.properties. An open failure is rethrown
				 // with that path, and the original cause is dropped.
				 fStream = new FileInputStream(strPath + "/Crypto.properties") ;
			}
			catch(Exception e)
			{
				fStream = null ;
				throw new Exception("can't find file - Crypto.properties" + "=>" + strPath + "/Crypto.properties") ;
			}
			
			Properties props = new Properties() ;
	
			try
			{
				props.load(fStream) ;
			}
			catch(Exception e)
			{
	    		// On a load failure, the stream is closed before rethrowing.
	    		fStream.close() ;
				fStream = null ;
				props = null ;
				throw new Exception("can't read file - RexDataServer.Properties") ;
			}
			
			
			// Each key defaults to empty, so a key missing from the file replaces the in-code
			// default with an empty string. For example, a file without
			// rex.crypto.web.encodeperflush.separator leaves the separator empty rather than |!|.
			fnSetWebFactory(props.getProperty("rex.crypto.web.factory", "")) ;
			fnSetWebDecode(props.getProperty("rex.crypto.web.decode", "")) ;
			fnSetWebEncode(props.getProperty("rex.crypto.web.encode", "")) ;
			fnSetWebEncodeperflush(props.getProperty("rex.crypto.web.encodeperflush", "")) ;
			fnSetWebEncodeperflushSeparator(props.getProperty("rex.crypto.web.encodeperflush.separator", "")) ;
			fnSetDbfieldEncodeFactory(props.getProperty("rex.crypto.dbfield.encode.factory", "")) ;
			fnSetDbfieldEncodeField(props.getProperty("rex.crypto.dbfield.encode.field", "")) ;
			fnSetDbfieldDecodeFactory(props.getProperty("rex.crypto.dbfield.decode.factory", "")) ;
			fnSetDbfieldDecodeField(props.getProperty("rex.crypto.dbfield.decode.field", "")) ;
	
			fStream.close() ;
			fStream = null ;
			props = null ;
		}
	}
	
	/**
	 * Also synchronized on the instance, so a save holds both that monitor and the shared lock,
	 * while a load holds only the shared lock.
	 */
	public synchronized void fnSavePropertiesFile(String strPath) throws Exception
	{
		synchronized( SynchronizedObject)
		{
			Properties props = new Properties() ;
			
			props.setProperty("rex.crypto.web.factory", fnGetWebFactory()) ;
			props.setProperty("rex.crypto.web.decode", fnGetWebDecode()) ;
			props.setProperty("rex.crypto.web.encode", fnGetWebEncode()) ;
			props.setProperty("rex.crypto.web.encodeperflush", fnGetWebEncodeperflush()) ;
			props.setProperty("rex.crypto.web.encodeperflush.separator", fnGetWebEncodeperflushSeparator()) ;
			props.setProperty("rex.crypto.dbfield.encode.factory", fnGetDbfieldEncodeFactory()) ;
			props.setProperty("rex.crypto.dbfield.encode.field", fnGetDbfieldEncodeField()) ;
			props.setProperty("rex.crypto.dbfield.decode.factory", fnGetDbfieldDecodeFactory()) ;
			props.setProperty("rex.crypto.dbfield.decode.field", fnGetDbfieldDecodeField()) ;
	
			FileOutputStream fStream = null ;
			
			try
			{
				// false opens the file for overwrite, so it ends up with just these nine keys.
				fStream = new FileOutputStream(strPath + "/Crypto.properties", false) ;
			}
			catch(Exception e)
			{
				fStream = null ;
				throw new Exception("can't find file - Crypto.properties") ;
			}
			
			try
			{
				// store writes an empty comment line and a timestamp comment before the keys. On
				// failure, the stream is closed before rethrowing.
				props.store(fStream, "") ;
			}
			catch(Exception e)
			{
	    		fStream.close() ;
				fStream = null ;
				props = null ;
				throw new Exception("can't write file - Crypto.properties") ;
			}
	
			fStream.close() ;
			fStream = null ;		
			props = null ;
		}
	}	
}
