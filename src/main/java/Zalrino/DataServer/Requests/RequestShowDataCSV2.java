/*
 * Marker for REQUEST=ShowDataCSV2, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowDataCSV2 extends Request
{
}
