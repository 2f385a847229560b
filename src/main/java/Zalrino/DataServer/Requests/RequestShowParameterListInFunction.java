/*
 * Marker for REQUEST=ShowParameterListInFunction, created by name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowParameterListInFunction extends Request
{
}
