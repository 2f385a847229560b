/*
 * Appends log records to files under a year folder, with one file per day or per month. A single
 * instance, built lazily through the holder class, keeps the log type and folder set by its
 * setters. Each write reaches fnWriteLog, which under a shared lock attaches a new append-mode
 * FileHandler to the java.util.logging logger, logs one record, then closes and detaches the
 * handler, so no file stays open between writes.
 */
package Zalrino.DataServer.ETC;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.http.HttpServletRequest;

public class LogWriter
{
	/**
	 * The lock is a string literal, and literals are interned, so this is the same object
	 * CryptoProperties locks on; log writes and property file access wait on each other.
	 */
	private static String	SynchronizedObject				= "Synchronized Object" ;
	private String 			m_strLogType					= "ForEachDay" ;
	private String 			m_strLogPath					= "" ;

	/**
	 * Class initialization creates the instance on the first fnGetInstance call and publishes it
	 * to all threads.
	 */
	private static final class SingletonHolder
	{
		static final LogWriter _singleton = new LogWriter();
	}
	
	private LogWriter() {}
	
	public static LogWriter fnGetInstance()
	{
		return SingletonHolder._singleton;
	}
    
	public String fnGetLogType()
	{
    	return m_strLogType ;
    }
	
	public void fnSetLogType(String m_strLogType)
	{
		this.m_strLogType = m_strLogType ;
	}
	
	public String fnGetLogPath()
	{
    	return m_strLogPath ;
    }
	
	public void fnSetLogPath(String m_strLogPath)
	{
		this.m_strLogPath = m_strLogPath ;
	}
	
	public void fnWriteLogForInfo(String log)
	{
		fnWriteLog("Information", log) ;
	}
	
	public void fnWriteLogForError(String log)
	{
		fnWriteLog("Warning", log) ;
	}
	
	public void fnWriteLogForError(String log, Exception ex)
	{
		StackTraceElement[] stackTrace = ex.getStackTrace();
		StringBuffer sb = new StringBuffer(log + "\r\nStackTrace : \r\n") ;
		
		for (int i = 0; i < stackTrace.length; i++)
		{
			sb.append("" + stackTrace[i] + "\r\n") ;
		}
		fnWriteLogForError(sb.toString()) ;
	}
	
	/**
	 * Unlike the overload above, the heading and each frame become separate records, while the
	 * returned text holds them all.
	 */
	public String fnWriteLogForErrorReturnString(String log, Exception ex)
	{
		StackTraceElement[] stackTrace = ex.getStackTrace();
		StringBuffer sb = new StringBuffer() ;
		
		sb.append(log + "\r\nStackTrace : \r\n") ;
		fnWriteLogForError(log + "\r\nStackTrace : \r\n") ;
		
		for (int i = 0; i < stackTrace.length; i++)
		{
			sb.append("" + stackTrace[i] + "\r\n") ;
			fnWriteLogForError("" + stackTrace[i] + "\r\n") ;
		}
		
		return sb.toString() ;
	}
	
	public String fnMakeStackTraceMessage(Exception ex)
	{
		StackTraceElement[] stackTrace = ex.getStackTrace();
		StringBuffer sb = new StringBuffer() ;
		
		for (int i = 0; i < stackTrace.length; i++)
		{
			// Frames are joined with no separator.
			sb.append("" + stackTrace[i]) ;
		}
		
		return sb.toString() ;
	}
	
	private void fnWriteLog(String strType, String log)
	{
		// Any other type, such as NoLog, drops the entry silently.
		if(!this.m_strLogType.equalsIgnoreCase("ForEachDay") && !this.m_strLogType.equalsIgnoreCase("ForEachMonth"))		return ;
		
		synchronized( SynchronizedObject)
		{
			try
			{
			    Logger logger = Logger.getLogger("Zalrino.DataServer");
				FileHandler fh = new FileHandler(this.fnMakeLogFilename(), true);
				SimpleFormatter fSimpleFormatter = new SimpleFormatter();
				logger.addHandler(fh);
				// Level ALL lets the FINEST record pass. Removing the handler after closing it
				// keeps handlers from piling up on the shared logger.
				logger.setLevel(Level.ALL);
				fh.setFormatter(fSimpleFormatter);
				logger.logp(Level.FINEST, "", "", strType + "\r\n" + log) ;
				fh.close();
				logger.removeHandler(fh);
			}
			catch (Exception e)
			{
				// A failure is only printed to the console, and the entry is lost.
				System.out.print(e.getMessage()) ;
			}
		}
	}
	
	/**
	 * Creates the folders as a side effect. With path /logs and ForEachMonth, this gives
	 * /logs/<year>/ plus the base name, a dot, yyyyMM and .log. An empty path makes the result
	 * relative to the working directory.
	 */
	public String fnMakeLogFilename()
	{
		String strFilepath = "", strFullFilename = "" ;
		Calendar curCalendar = Calendar.getInstance();
		int nYear = curCalendar.get(Calendar.YEAR) ;
		
		if (this.m_strLogPath.length() != 0)
		{
			File pathFile = new File(this.m_strLogPath) ;
			pathFile.mkdirs() ;
			
			strFilepath = this.m_strLogPath + File.separator + Integer.toString(nYear) ;
		}
		else
			strFilepath = Integer.toString(nYear) ;
		
		File savePathFile = new File(strFilepath) ;
        savePathFile.mkdirs() ;
	
		strFullFilename = strFilepath + File.separator ;
		strFullFilename += "RexServer" ;
		
		if (this.m_strLogType.equalsIgnoreCase("ForEachDay"))
		{
			strFullFilename += "." ;
			Date today = curCalendar.getTime();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			strFullFilename += formatter.format(today);
		}
		else if (this.m_strLogType.equalsIgnoreCase("ForEachMonth"))
		{
			strFullFilename += "." ;
			Date today = curCalendar.getTime();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
			strFullFilename += formatter.format(today);
		}
		
		strFullFilename += ".log" ;

		return strFullFilename ;
	}
	
	/**
	 * Builds name = value; pairs, giving only the first value of a repeated parameter, and an
	 * empty string when there are none.
	 */
	public static String fnMakeLog(HttpServletRequest request)
	{
		String strParameter = "" ;
		
        Enumeration en = request.getParameterNames();
        
        while(en.hasMoreElements()) 
        {
            String attrName = (String) en.nextElement();
            strParameter += attrName ;
            strParameter += " = " ;
            strParameter += request.getParameter(attrName) ;
            strParameter += "; " ;
        }
		
		return strParameter ;
	}
}
