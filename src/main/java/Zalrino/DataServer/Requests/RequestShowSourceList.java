/*
 * Marker for REQUEST=ShowSourceList, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowSourceList extends Request
{
}
