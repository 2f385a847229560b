/*
 * Marker for REQUEST=ShowServerInfo, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowServerInfo extends Request
{
}
