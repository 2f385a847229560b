/*
 * Marker for REQUEST=ShowFunctionListInConnection, created by name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowFunctionListInConnection extends Request
{
}
