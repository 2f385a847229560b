/*
 * Marker for REQUEST=LoadPropertiesForce; the servlet checks manager login first.
 */
package Zalrino.DataServer.Requests;

public class RequestLoadPropertiesForce extends Request
{
}
