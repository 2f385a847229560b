/*
 * Re-reads a string's bytes in the src charset as dest. Returns the input unchanged when any
 * argument is null, either charset name is empty, or both are equal.
 */
package Zalrino.DataServer.ETC;

public class StringEncoding 
{
	
	public static String fnChangeCodePage(String str, String src, String dest) throws Exception
	{
		String dest_str = null ;
		
		if( str != null && src != null && dest != null && src.length() != 0 && dest.length() != 0)
		{
			try
			{
				if (src.equals(dest))  
				{
					dest_str = str;
				}
				else
				{
					dest_str = new String (str.getBytes(src), dest);
				}
			}
			catch(Exception e)
			{
				throw new Exception("can't change encoding from " + src + " to " + dest) ;
			}
		} 
		else
		{
			dest_str = str;
		}
		
		return dest_str;
	}
	
	
}
