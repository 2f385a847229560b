/*
 * Marker for REQUEST=ShowVersion, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowVersion extends Request
{
}
