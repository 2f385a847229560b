/*
 * Marker for REQUEST=LoginManager, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestLoginManager extends Request
{
}
