/*
 * Marker for REQUEST=ShowTableListInConnection, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowTableListInConnection extends Request
{
}
