/*
 * Sends every GET and POST through fnService. It builds a Request from the parameters, checks
 * manager login for requests that change connections, then looks up the class RequestProcessor +
 * REQUEST by reflection and calls its static fnProcess with arguments chosen by declared type.
 * init calls RequestProcessorUtil.fnGetServerProperties and turns any exception into a
 * ServletException, so startup fails with it. Every failure becomes an HTML reply with the header
 * RexServer-Result set to $FAIL, an escaped error message and an error log entry.
 */
package Zalrino.DataServer;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.RequestProcessors.RequestProcessorUtil;
import Zalrino.DataServer.Requests.Request;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Answers every request: the parameter REQUEST names the processor (RequestProcessor + REQUEST).
 */
public class DataServerServlet extends HttpServlet
{
	/**
	 * Request names that need fnCheckLoginManager to pass first; the match is case-sensitive, like
	 * the class lookup.
	 */
	private static final List MANAGER_REQUESTS = Arrays.asList(new String[] {"AddConnection", "UpdateConnection", "DeleteConnection", "LoadPropertiesForce", "ShowParameterListInConnection"});

	public void init() throws ServletException
	{
		try
		{
			RequestProcessorUtil.fnGetServerProperties(getServletContext());
		}
		catch (Exception e)
		{
			throw new ServletException(e.getMessage());
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		fnService(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		fnService(request, response);
	}

	private void fnService(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		ServletContext context = getServletContext();
		// true creates a session when there is none, so the login check and the processors always
		// get one.
		HttpSession session = request.getSession(true);
		// Read raw and never decrypted, as in WebParameterAnalyzer; a missing REQUEST becomes null
		// here and fails in fnAnalyze as unknown request(null), before any processor lookup.
		String sRequestName = request.getParameter("REQUEST");

		try
		{
			Request req = WebParameterAnalyzer.fnAnalyze(request, response, context);

			// Login is checked after parsing, so a request that can't be parsed fails before the
			// session is looked at; an exception from the check goes to the error reply below.
			if (MANAGER_REQUESTS.contains(sRequestName))
				RequestProcessorUtil.fnCheckLoginManager(session);

			Method process = null;
			// Example: REQUEST=ShowDataCSV loads RequestProcessorShowDataCSV; getMethods lists
			// only public methods, inherited ones included.
			Method[] methods = Class.forName("Zalrino.DataServer.RequestProcessors.RequestProcessor" + sRequestName).getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if (methods[i].getName().equals("fnProcess"))
					process = methods[i];
			}

			// hand each parameter of fnProcess the object of its type
			Class[] types = process.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++)
			{
				if (types[i] == HttpServletRequest.class)			args[i] = request;
				else if (types[i] == HttpServletResponse.class)	args[i] = response;
				else if (types[i] == ServletContext.class)			args[i] = context;
				else if (types[i] == HttpSession.class)			args[i] = session;
				else												args[i] = req;
			}

			// A null target works only for a static fnProcess.
			process.invoke(null, args);
		}
		catch (Exception e)
		{
			// invoke wraps anything fnProcess throws in InvocationTargetException; unwrapping it
			// puts the processor's own message in the reply and log.
			Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;

			try
			{
				ResponseUtil.setContentType("html", response);
				response.addHeader("RexServer-Result", "$FAIL");
				// Escaping makes a message such as can't find Data Connection(<b>) read &lt;b&gt;,
				// as the tests expect.
				ResponseUtil.print("Error : " + ResponseUtil.escapeHtml(cause.getMessage()), response);
				LogWriter.fnGetInstance().fnWriteLogForError("    Client IP : " + request.getRemoteAddr() + "\r\n    Parameter : " + LogWriter.fnMakeLog(request) + "\r\n    Error     : " + cause.getMessage() + "\r\n");
			}
			catch (Exception ex)
			{
				// Only a failure while writing the error reply reaches the container.
				throw new ServletException(ex);
			}
		}
	}
}
