/*
 * Marker for REQUEST=VerifyConnection, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestVerifyConnection extends Request
{
}
