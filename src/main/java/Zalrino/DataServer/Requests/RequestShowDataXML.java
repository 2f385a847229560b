/*
 * Marker for REQUEST=ShowDataXML, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowDataXML extends Request
{
}
