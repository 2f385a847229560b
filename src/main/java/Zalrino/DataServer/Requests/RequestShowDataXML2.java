/*
 * Marker for REQUEST=ShowDataXML2, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowDataXML2 extends Request
{
}
