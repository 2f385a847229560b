/*
 * Marker for REQUEST=UpdateConnection; the servlet checks manager login first.
 */
package Zalrino.DataServer.Requests;

public class RequestUpdateConnection extends Request
{
}
