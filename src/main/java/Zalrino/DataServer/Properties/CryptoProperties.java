package Zalrino.DataServer.Properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class CryptoProperties
{
	private static String	SynchronizedObject = "Synchronized Object" ;
	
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
			FileInputStream k = null ;
	
			try
			{
				 k = new FileInputStream(strPath + "/Crypto.properties") ;
			}
			catch(Exception e)
			{
				k = null ;
				throw new Exception("can't find file - Crypto.properties" + "=>" + strPath + "/Crypto.properties") ;
			}
			
			Properties m_p = new Properties() ;
	
			try
			{
				m_p.load(k) ;
			}
			catch(Exception e)
			{
	    		k.close() ;
				k = null ;
				m_p = null ;
				throw new Exception("can't read file - RexDataServer.Properties") ;
			}
			
			
			fnSetWebFactory(m_p.getProperty("rex.crypto.web.factory", "").toString()) ;
			fnSetWebDecode(m_p.getProperty("rex.crypto.web.decode", "").toString()) ;
			fnSetWebEncode(m_p.getProperty("rex.crypto.web.encode", "").toString()) ;
			fnSetWebEncodeperflush(m_p.getProperty("rex.crypto.web.encodeperflush", "").toString()) ;
			fnSetWebEncodeperflushSeparator(m_p.getProperty("rex.crypto.web.encodeperflush.separator", "").toString()) ;
			fnSetDbfieldEncodeFactory(m_p.getProperty("rex.crypto.dbfield.encode.factory", "").toString()) ;
			fnSetDbfieldEncodeField(m_p.getProperty("rex.crypto.dbfield.encode.field", "").toString()) ;
			fnSetDbfieldDecodeFactory(m_p.getProperty("rex.crypto.dbfield.decode.factory", "").toString()) ;
			fnSetDbfieldDecodeField(m_p.getProperty("rex.crypto.dbfield.decode.field", "").toString()) ;
	
			k.close() ;
			k = null ;
			m_p = null ;
		}
	}
	
	public synchronized void fnSavePropertiesFile(String strPath) throws Exception
	{
		synchronized( SynchronizedObject)
		{
			Properties m_p = new Properties() ;
			
			m_p.setProperty("rex.crypto.web.factory", fnGetWebFactory()) ;
			m_p.setProperty("rex.crypto.web.decode", fnGetWebDecode()) ;
			m_p.setProperty("rex.crypto.web.encode", fnGetWebEncode()) ;
			m_p.setProperty("rex.crypto.web.encodeperflush", fnGetWebEncodeperflush()) ;
			m_p.setProperty("rex.crypto.web.encodeperflush.separator", fnGetWebEncodeperflushSeparator()) ;
			m_p.setProperty("rex.crypto.dbfield.encode.factory", fnGetDbfieldEncodeFactory()) ;
			m_p.setProperty("rex.crypto.dbfield.encode.field", fnGetDbfieldEncodeField()) ;
			m_p.setProperty("rex.crypto.dbfield.decode.factory", fnGetDbfieldDecodeFactory()) ;
			m_p.setProperty("rex.crypto.dbfield.decode.field", fnGetDbfieldDecodeField()) ;
	
			FileOutputStream k = null ;
			
			try
			{
				k = new FileOutputStream(strPath + "/Crypto.properties", false) ;
			}
			catch(Exception e)
			{
				k = null ;
				throw new Exception("can't find file - Crypto.properties") ;
			}
			
			try
			{
				m_p.store(k, "") ;
			}
			catch(Exception e)
			{
	    		k.close() ;
				k = null ;
				m_p = null ;
				throw new Exception("can't write file - Crypto.properties") ;
			}
	
			k.close() ;
			k = null ;		
			m_p = null ;
		}
	}	
}
