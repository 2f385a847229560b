/*
 * Marker for REQUEST=ShowParameterListInSource, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowParameterListInSource extends Request
{
}
