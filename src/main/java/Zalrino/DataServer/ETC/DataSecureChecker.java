/*
 * Decides whether the fields an SQL query returns match a data set declared for a report.
 * compareData normalizes the separators in the report name. Then, by secure mode, it reads the
 * data set definitions either from the report file itself (mode 1, by URL or from disk, with the
 * URL optionally rewritten by convertURL) or from a matching .dsi metadata file (mode 2).
 * compareField accepts if any data set passes compareDataSet, which needs an equal field count and
 * the same names in the same order, ignoring case.
 */
package Zalrino.DataServer.ETC;

import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.Properties.ServerProperties;

import com.clipsoft.clipreport.base14.FieldInfo.DSIReader;
import com.clipsoft.clipreport.base14.FieldInfo.DataSetInfo;
import com.clipsoft.clipreport.base14.FieldInfo.DataSetInfos;
import com.clipsoft.clipreport.base14.globe.TheReportFile;
import com.clipsoft.clipreport.base14.reader.globe.TheReportFileReader;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;

public class DataSecureChecker 
{
	/**
	 * Assigned by compareData before its first log call; secureModeLog reads it, so it must be set
	 * first.
	 */
	public ServerProperties sp = null;
	
	public DataSecureChecker() {}

	public boolean compareData(String rebName, Vector sqlFieldList, String encryptType, ServerProperties sp) throws Exception 
	{
		TheReportFile trf = new TheReportFile();
		boolean result = false;
		// Only modes 1 and 2 have branches; any other number leaves result false, so the request
		// is denied. A non-numeric setting throws NumberFormatException.
		int type = Integer.parseInt(sp.fnGetSecureMode());
		this.sp = sp;
		secureModeLog("Type: " + type);
		secureModeLog("RebName : " + rebName);

		// URLs get forward slashes; local paths get the platform separator, quoted so that a
		// backslash separator survives replaceAll. For example, reports\a.reb becomes
		// reports/a.reb where the separator is /.
		if(rebName.startsWith("http"))
		{
			rebName = rebName.replaceAll("\\\\", "/");
		} else
		{
			rebName = rebName.replaceAll("\\\\", Matcher.quoteReplacement(File.separator));
		}

		switch(type)
		{
			case 1:
			{
				if(!sp.fnGetInternalReportPath().equals(""))
				{
					rebName = this.convertURL(rebName, sp.fnGetInternalReportPath());
				}
				
				if (rebName.startsWith("http")) 
				{
					TheReportFileReader.readFromWeb(trf, rebName);
				} 
				else 
				{
					TheReportFileReader.read(trf, rebName);
				}
	
				result = compareField(sqlFieldList, trf.getDataSetInfos(), encryptType);
				break;
					
			}
			case 2:
			{
				if(rebName.startsWith("http"))
				{
					rebName = rebName.replaceAll(sp.fnGetMetaFileRepositoryRegEx(), "");
				}				
				
				String storePath = sp.fnGetMetaFilePath();
				// Every .reb in the name becomes .dsi, so store /meta and name sales/a.reb give
				// /meta/sales/a.dsi.
				rebName = rebName.replaceAll("\\.reb", ".dsi");
				String metaFilePath = storePath + "/" + rebName;
				
				result = compareField(sqlFieldList, DSIReader.read(metaFilePath), encryptType);
				   
				break;
			}
		}

		return result;
	}
	
	private String convertURL(String url, String path)
	{
		// path is either "find->replace", or a replacement for the scheme and host of url
		String findStr = "";
		String replaceStr = "";
		
		// A "->" at position 0 falls to the else branch; with several arrows, only the first two
		// pieces are used.
		if(path.indexOf("->") > 0)
		{
			findStr = path.split("->")[0];
			replaceStr = path.split("->")[1];
		}
		else
		{
			findStr = url.replaceAll("(?i:(https?://)([^/]+)/.*)", "$1$2");
			replaceStr = path;
		}
		
		System.out.println(findStr);
		System.out.println(replaceStr);
		
		return url.replace(findStr, replaceStr);
	}
	
	private boolean compareField(Vector sqlFieldList, DataSetInfos dataSetInfos, String encryptType) 
	{
		for(int i=0; i < dataSetInfos.getDataSetCount(); i++)
		{
			if(compareDataSet(dataSetInfos.getDataSetInfo(i), sqlFieldList))
			{
				return true;
			}
		}

		return false;
	}

	private boolean compareDataSet(DataSetInfo info, Vector sqlFieldList) 
	{
		if (sqlFieldList.size() != info.getDataFieldCount()) 
		{
			this.secureModeLog("Denied : Doesn't match the number of data fields. SQL : " + sqlFieldList.size() + ", REB : " + info.getDataFieldCount());
			return false;
		}

		for (int i = 0; i < info.getDataFieldCount(); i++) 
		{
			FieldInfo sqlFi = (FieldInfo) sqlFieldList.get(i);

			if (!info.getDataFieldName(i).equalsIgnoreCase(sqlFi.fnGetName())) 
			{
				this.secureModeLog("Denied : Incorrect data field. SQL : " + sqlFi.fnGetName() + ", REB : " + info.getDataFieldName(i));
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null for null input, the input itself for "None", the encrypted UTF-16LE bytes for
	 * "DES", and an empty string for any other type or if encoding fails.
	 */
	public static String fnOutputEncrypt(String strData, String encryptType)
	{
		String strReturn = null ;

		if (strData == null)
		{
			return strReturn ;
		}

		strReturn = "" ;

		if (encryptType.equalsIgnoreCase("DES"))
		{
			// DES key (8 bytes)
			byte[] desKey = {0,0,0,0,0,0,0,0} ;
			byte[] encoding = null ;

			// UTF-16LE
			try
			{
				encoding = strData.getBytes("UTF-16LE") ;
			}
			catch(Exception e)
			{
				encoding = null ;
			}

			if (encoding != null)  strReturn = DESEncrypt.fnEncrypt(encoding, desKey) ;
		}
		else if (encryptType.equalsIgnoreCase("None"))
		{
			strReturn = strData ;
		}
		
		return strReturn ;
	}
	
	/**
	 * Writes only when the log type is not NoLog and the secure mode log flag is true, both
	 * compared ignoring case.
	 */
	private void secureModeLog(String log)
	{
		if(!sp.fnGetLogType().equalsIgnoreCase("NoLog"))
		{
			if(sp.fnGetSecureModeLog().equalsIgnoreCase("true"))
			{
				LogWriter.fnGetInstance().fnWriteLogForInfo("RexServer Secure Mode Log :: " + log + "\r\n");
			}
		}
	}
}
