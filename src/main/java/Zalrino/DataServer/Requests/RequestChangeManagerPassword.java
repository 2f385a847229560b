/*
 * Marker for REQUEST=ChangeManagerPassword, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestChangeManagerPassword extends Request
{
}
