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
	public static void print(String sResponse, HttpServletResponse resonse) throws Exception
	{
		if(GlobalProperties.getInstance().getUseOutputStream()) resonse.getOutputStream().write(sResponse.getBytes(GlobalProperties.getInstance().getReponseEncoding()));
		else resonse.getWriter().print(sResponse);
	}
	
	/*
		응답값을 출력[개행포함]한다. ex) 응답값1\r\n
	*/
	public static void println(String sResponse, HttpServletResponse resonse)  throws Exception
	{
		if(GlobalProperties.getInstance().getUseOutputStream()) resonse.getOutputStream().write((sResponse + "\r\n").getBytes(GlobalProperties.getInstance().getReponseEncoding()));
		else resonse.getWriter().print(sResponse + "\r\n");
	}
	
	/*
		응답 스트림을 flush 한 후 닫는다.
	*/
	public static void close(HttpServletResponse resonse) throws Exception
	{
		if(GlobalProperties.getInstance().getUseOutputStream()) 
		{
			resonse.getOutputStream().flush();
			resonse.getOutputStream().close();
		}
		else
		{
			resonse.getWriter().flush();
			resonse.getWriter().close();
		}
	}
	
	/*
		HTML 에 쓰는 문자열의 &, <, > 를 바꾼다.
	*/
	public static String escapeHtml(String sText)
	{
		if(sText == null) return null;
		return sText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/*
		response 의 contentType 을 결정한다. 
	*/
	public static void setContentType(String sResponseType, HttpServletResponse resonse) throws Exception
	{
		String sReponseEncoding = GlobalProperties.getInstance().getReponseEncoding();
		if(sResponseType.equalsIgnoreCase("xml")) resonse.setContentType("text/xml;charset=" + sReponseEncoding);
		else resonse.setContentType("text/html;charset=" + sReponseEncoding);		
	}
	
}
