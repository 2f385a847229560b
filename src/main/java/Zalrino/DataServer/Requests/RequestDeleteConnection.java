/*
 * Marker for REQUEST=DeleteConnection; the servlet checks manager login first.
 */
package Zalrino.DataServer.Requests;

public class RequestDeleteConnection extends Request
{
}
