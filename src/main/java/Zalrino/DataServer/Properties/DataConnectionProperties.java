/*
 * Keeps an in-memory, ordered list of DataConnection entries and moves that list to and from a
 * DataConnection.properties file in a given directory. Loading reads the whole file as text and
 * first parses it as plain properties. If it finds no positive "Count", it decrypts the same text
 * with AESEncrypt and parses it again. Each numbered ConnectionN block then becomes one
 * DataConnection, with its own numbered parameters. Saving writes the current list back as plain,
 * unencrypted properties under the same numbered keys, so a load followed by a save keeps the
 * order of the entries.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.AESEncrypt;
import Zalrino.DataServer.ETC.NamedValue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

public class DataConnectionProperties
{
	/**
	 * String literals are interned, so this lock is the same object used by DataSourceProperties;
	 * loads and saves in both classes wait for each other.
	 */
	private static String SynchronizedObject = "Synchronized Object";

	/**
	 * The position in this list sets the number in the key on save: index 0 is written as
	 * Connection1.
	 */
	private Vector m_List= new Vector();

	public DataConnectionProperties()
	{
	}

	public int fnGetDataConnectionCount()
	{
		return m_List.size();
	}

	public DataConnection fnGetDataConnection(int nIndex)
	{
		return (DataConnection) m_List.elementAt(nIndex);
	}

	/**
	 * The match ignores case and the first match wins; the method returns null when no name
	 * matches.
	 */
	public DataConnection fnGetDataConnectionByName(String ConnectionName)
	{
		DataConnection ret = null;
		boolean bFind = false;

		for (int nIndex = 0, nSize = fnGetDataConnectionCount(); nIndex < nSize && !bFind; nIndex++)
		{
			DataConnection DC = fnGetDataConnection(nIndex);
			if (DC.fnGetName().equalsIgnoreCase(ConnectionName))
			{
				ret = DC;
				bFind = true;
			}
		}
		return ret;
	}

	public void fnAddDataConnection(DataConnection DC)
	{
		m_List.add(DC);
	}

	public void fnRemoveDataConnection(DataConnection DC)
	{
		m_List.remove(DC);
	}

	public void fnRemoveAllDataConnection()
	{
		m_List.removeAllElements();
	}

	/**
	 * encryption file load
	 */
	private String fnPropertiesLoad(String Directory) throws Exception
	{
		FileInputStream fStream = null;
		BufferedInputStream bStream = null;
		StringBuffer sbContext = new StringBuffer();

		try
		{
			// Each byte read becomes one char with a value from 0 to 255, so the returned text has
			// exactly one char per file byte.
			fStream = new FileInputStream(Directory + "/DataConnection.properties");
			bStream = new BufferedInputStream(fStream);

			int ch;
			while ((ch = bStream.read()) != -1)
			{
				sbContext.append((char) ch);
			}
			fStream.close();
			bStream.close();
		}
		catch (Exception e)
		{
			throw new Exception("can't read file -" + " " + Directory + "DataConnection.properties" + "\r\n" + e.getStackTrace());
		}

		return sbContext.toString();
	}

	/**
	 * load to data connection.properties file
	 */
	public void fnLoadPropertiesFile(String Directory) throws Exception
	{
		synchronized (SynchronizedObject)
		{
			String strEncryption = fnPropertiesLoad(Directory);

			Properties props = new Properties();
			ByteArrayInputStream in = new ByteArrayInputStream(strEncryption.getBytes("UTF-8"));
			// This first pass treats the text as a plain properties file.
			props.load(in);

			int Count = 0;

			try
			{
			    Count = Integer.parseInt(props.getProperty("Count", "0"));

			    // no plain entries: treat the file content as encrypted
			    if (Count == 0)
			    {
			    	 // The key bytes come from the platform default charset.
			    	 byte[] pass = new String("KEYPLACEHOLDER16").getBytes();
					 AESEncrypt aes = new AESEncrypt();
					 // The raw file text is decrypted, not the parsed properties, and the result
					 // is loaded into the same props object, so decrypted keys replace any plain
					 // keys with the same name.
					 byte[] decrypt = aes.fnDecrypt(strEncryption, pass);
					 in = new ByteArrayInputStream(decrypt);
					 props.load( in );
	 			 	 Count = Integer.parseInt(props.getProperty("Count", "0"));
					 in.close();
			    }
			}
	        catch(NumberFormatException except)
	        {
	        	 // A Count that is not a number, in either pass, is treated as no entries, and
	        	 // nothing is added.
	        	 Count = 0;
	        }

			// Entries are appended to whatever the list already holds; calling
			// fnRemoveAllDataConnection first avoids duplicates when loading again.
			if (Count > 0)
			{
				String strLineNo = "";

				for (int i = 1; i <= Count; i++)
				{
					// Keys are numbered from 1; for i = 2 the name is read from
					// "Connection2.Name".
					strLineNo = "Connection" + Integer.toString(i);

					DataConnection DC = new DataConnection();
					DC.fnSetName (props.getProperty(strLineNo + ".Name", ""));
					DC.fnSetDataSourceType(props.getProperty(strLineNo + ".SourceType", ""));
					DC.fnSetDataCodePage(props.getProperty(strLineNo + ".DataCodePage", ""));
					// A missing AllTableList defaults to "false", while the other missing fields
					// default to an empty string.
					DC.fnSetAllTableList(props.getProperty(strLineNo + ".AllTableList", "false"));
					DC.fnSetDatabaseEncoding(props.getProperty(strLineNo + ".DatabaseEncoding", ""));
					DC.fnSetSplitDataSet(props.getProperty(strLineNo + ".SplitDataSet", ""));
					DC.fnSetSplitRow(props.getProperty(strLineNo + ".SplitRow", ""));
					DC.fnSetSplitCol(props.getProperty(strLineNo + ".SplitCol", ""));

					int ParameterCount = 0;

					try
					{
						ParameterCount = Integer.parseInt(props.getProperty(strLineNo + ".ParameterCount", "0"));
					}
			        catch(NumberFormatException except)
			        {
			        	 ParameterCount = 0;
			        }

					if (ParameterCount > 0)
					{
						String strInNo = "";
						for (int j = 1; j <= ParameterCount; j++)
						{
							// For connection 2 and parameter 1, this gives
							// "Connection2.Parameter1.Name" and "Connection2.Parameter1.Value".
							strInNo = strLineNo + ".Parameter" + Integer.toString(j);

							NamedValue NV = new NamedValue();
							NV.fnSetName (props.getProperty(strInNo + ".Name", ""));
							NV.fnSetValue(props.getProperty(strInNo + ".Value", ""));

							DC.fnGetParameterList().fnAddNamedValue(NV);
						}
					}

					fnAddDataConnection(DC);
				}
			}
		}
	}

	/**
	 * store to data connection.properties file
	 */
	public void fnSavePropertiesFile(String Directory) throws Exception
	{
		synchronized (SynchronizedObject)
		{
			Properties props = new Properties();

			int Count = fnGetDataConnectionCount();
			String strCount = Integer.toString(Count);
			// Count is written even when it is zero, and a later load uses it to decide how many
			// blocks to read.
			props.setProperty("Count", strCount);

			if (Count > 0)
			{
				String strLineNo = "";
				for (int i = 1; i <= Count; i++)
				{
					strLineNo = "Connection" + Integer.toString(i);

					// The keys start at 1 but the list index starts at 0, hence i-1.
					DataConnection DC = fnGetDataConnection(i-1);
					props.setProperty(strLineNo + ".Name", DC.fnGetName());
					props.setProperty(strLineNo + ".SourceType", DC.fnGetDataSourceType());
					props.setProperty(strLineNo + ".DataCodePage", DC.fnGetDataCodePage());
					props.setProperty(strLineNo + ".AllTableList", DC.fnGetAllTableList());
					props.setProperty(strLineNo + ".DatabaseEncoding", DC.fnGetDatabaseEncoding());
					props.setProperty(strLineNo + ".SplitDataSet", DC.fnGetSplitDataSet());
					props.setProperty(strLineNo + ".SplitRow", DC.fnGetSplitRow());
					props.setProperty(strLineNo + ".SplitCol", DC.fnGetSplitCol());

					int ParameterCount = DC.fnGetParameterList().fnGetSize();
					String strParameterCount = Integer.toString(ParameterCount);
					props.setProperty(strLineNo + ".ParameterCount", strParameterCount);

					if (ParameterCount > 0)
					{
						String strInNo = "";
						for (int j = 1; j <= ParameterCount; j++)
						{
							strInNo = strLineNo + ".Parameter" +Integer.toString(j);

							NamedValue NV = DC.fnGetParameterList().fnGetNamedValue(j - 1);
							props.setProperty(strInNo + ".Name", NV.fnGetName());
							props.setProperty(strInNo + ".Value", NV.fnGetValue());
						}
					}
				}
			}

			FileOutputStream fStream = null;
			try
			{
				// Passing false replaces any existing file instead of appending to it.
				fStream = new FileOutputStream(Directory + "/DataConnection.properties",false);
			}
			catch (Exception e)
			{
				fStream = null;
				throw new Exception("can't find file -" + " " + "DataConnection.properties");
			}

			try
			{
				// The output is plain text; when Count is above zero, a later load reads it
				// through the plain pass without decrypting.
				props.store(fStream, "");
			}
			catch (Exception e)
			{
				fStream.close();
				fStream = null;
				throw new Exception("can't write file -" + " " + "DataConnection.properties");
			}

			fStream.close();
		}
	}
}
