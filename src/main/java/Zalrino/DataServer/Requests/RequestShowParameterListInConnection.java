/*
 * Marker for REQUEST=ShowParameterListInConnection; the servlet checks manager login first.
 */
package Zalrino.DataServer.Requests;

public class RequestShowParameterListInConnection extends Request
{
}
