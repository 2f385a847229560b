/*
 * Marker for REQUEST=LoginManagerOK, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestLoginManagerOK extends Request
{
}
