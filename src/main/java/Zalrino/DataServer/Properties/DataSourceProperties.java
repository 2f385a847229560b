/*
 * Reads DataSource.properties from a given directory into an ordered in-memory list of DataSource
 * entries, which can then be looked up by index or by type. Each SourceN block gives a type, a
 * class name and numbered parameters, and each parameter's DefaultValue is stored as its value.
 * This class only reads the file; it has no save path.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.NamedValue;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class DataSourceProperties
{
	/**
	 * The interned literal makes this the same lock object that DataConnectionProperties uses.
	 */
	private static String SynchronizedObject = "Synchronized Object";

	private Vector m_List = new Vector();

	public DataSourceProperties()
	{
	}

	public int fnGetDataSourceCount()
	{
		return m_List.size();
	}

	public DataSource fnGetDataSource(int nIndex)
	{
		return (DataSource) m_List.elementAt(nIndex);
	}

	/**
	 * The type match ignores case and the first match wins; null means no source has that type.
	 */
	public DataSource fnGetDataSourceByType(String Type)
	{
		DataSource ret = null;
		boolean bFind = false;

		for (int nIndex = 0, nSize = fnGetDataSourceCount(); nIndex < nSize && !bFind; nIndex++)
		{
			DataSource DS = fnGetDataSource(nIndex);
			if (DS.fnGetType().equalsIgnoreCase(Type))
			{
				ret = DS;
				bFind = true;
			}
		}
		return ret;
	}

	public void fnAddDataSource(DataSource DS)
	{
		m_List.add(DS);
	}

	public void fnRemoveDataSource(DataSource DS)
	{
		m_List.remove(DS);
	}

	public void fnRemoveAllDataSource()
	{
		m_List.removeAllElements();
	}

	public void fnLoadPropertiesFile(String Directory) throws Exception
	{
		synchronized (SynchronizedObject)
		{
			FileInputStream fStream = null;
			try
			{
				// Unlike the connection file, this file is parsed directly, with no decryption
				// step.
				fStream = new FileInputStream(Directory + "/DataSource.properties");
			}
			catch (Exception e)
			{
				fStream = null;
				throw new Exception("can't find file -" + " " + "DataSource.properties");
			}
			Properties props = new Properties();

			try
			{
				props.load(fStream);
			}
			catch (Exception e)
			{
				fStream.close();
				fStream = null;
				throw new Exception("can't read file -" + " " + "DataSource.Properties");
			}

			int Count = 0;

			try
			{
				Count = Integer.parseInt(props.getProperty("Count", "0"));
			}
	        catch(NumberFormatException except)
	        {
	        	 // A Count that is not a number loads nothing; new entries are appended to the
	        	 // existing list.
	        	 Count = 0;
	        }


			if (Count > 0)
			{
				String strLineNo = "";
				for (int i = 1; i <= Count; i++)
				{
					// For i = 3, the keys are "Source3.Type" and "Source3.ClassName".
					strLineNo = "Source" +Integer.toString(i);

					DataSource DS = new DataSource();
					DS.fnSetType (props.getProperty(strLineNo + ".Type", ""));
					DS.fnSetClassName (props.getProperty(strLineNo + ".ClassName", ""));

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
							strInNo = strLineNo + ".Parameter" +Integer.toString(j);

							NamedValue NV = new NamedValue();
							NV.fnSetName (props.getProperty(strInNo + ".Name", ""));
							// The parameter's DefaultValue key is stored as the NamedValue's
							// value.
							NV.fnSetValue(props.getProperty(strInNo + ".DefaultValue", ""));

							DS.fnGetParameterList().fnAddNamedValue(NV);
						}
					}

					fnAddDataSource(DS);
				}
			}
			fStream.close();
		}
	}
}
