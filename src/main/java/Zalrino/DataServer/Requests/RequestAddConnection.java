/*
 * Marker for REQUEST=AddConnection; the servlet checks manager login first.
 */
package Zalrino.DataServer.Requests;

public class RequestAddConnection extends Request
{
}
