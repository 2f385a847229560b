/*
 * Marker for REQUEST=ShowDataCSV, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowDataCSV extends Request
{
}
