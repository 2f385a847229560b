/*
 * Marker for REQUEST=ShowConnectionList, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowConnectionList extends Request
{
}
