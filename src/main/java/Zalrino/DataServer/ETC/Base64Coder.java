/*
 * Decodes Base64 text with the JDK MIME decoder, which ignores line breaks.
 */
package Zalrino.DataServer.ETC;

public class Base64Coder
{
	public static byte[] decode(String strText)
	{
		return java.util.Base64.getMimeDecoder().decode(strText);
	}
}
