/*
 * Writes servlet response text either through the byte stream in the configured encoding or
 * through the writer, chosen by a global flag read on each call. It also sets content types with
 * the same encoding.
 */
package Zalrino.DataServer.ETC;

import Zalrino.DataServer.GlobalProperties;

import javax.servlet.http.HttpServletResponse;

/*
* 응답결과값을 쓸때에 사용한다.
*/
public class ResponseUtil
{
	
	/*
		응답값을 출력한다. ex) 응답값1
	*/
	public static void print(String sResponse, HttpServletResponse response) throws Exception
	{
		// The writer takes its charset from the content type, so setContentType should come first.
		// Mixing stream and writer on one response throws IllegalStateException.
		if(GlobalProperties.getInstance().getUseOutputStream()) response.getOutputStream().write(sResponse.getBytes(GlobalProperties.getInstance().getResponseEncoding()));
		else response.getWriter().print(sResponse);
	}
	
	/*
		응답값을 출력[개행포함]한다. ex) 응답값1\r\n
	*/
	public static void println(String sResponse, HttpServletResponse response)  throws Exception
	{
		if(GlobalProperties.getInstance().getUseOutputStream()) response.getOutputStream().write((sResponse + "\r\n").getBytes(GlobalProperties.getInstance().getResponseEncoding()));
		else response.getWriter().print(sResponse + "\r\n");
	}
	
	/*
		응답 스트림을 flush 한 후 닫는다.
	*/
	public static void close(HttpServletResponse response) throws Exception
	{
		if(GlobalProperties.getInstance().getUseOutputStream()) 
		{
			response.getOutputStream().flush();
			response.getOutputStream().close();
		}
		else
		{
			response.getWriter().flush();
			response.getWriter().close();
		}
	}
	
	/*
		HTML 에 쓰는 문자열의 &, <, > 를 바꾼다.
	*/
	public static String escapeHtml(String sText)
	{
		if(sText == null) return null;
		// & is replaced first so that the & of the new entities is not escaped again; quotes stay
		// unchanged.
		return sText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/*
		response 의 contentType 을 결정한다. 
	*/
	public static void setContentType(String sResponseType, HttpServletResponse response) throws Exception
	{
		String sResponseEncoding = GlobalProperties.getInstance().getResponseEncoding();
		// Any type other than xml, ignoring case, gets text/html.
		if(sResponseType.equalsIgnoreCase("xml")) response.setContentType("text/xml;charset=" + sResponseEncoding);
		else response.setContentType("text/html;charset=" + sResponseEncoding);		
	}
	
}
