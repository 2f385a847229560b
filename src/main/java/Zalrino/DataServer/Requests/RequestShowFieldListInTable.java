/*
 * Marker for REQUEST=ShowFieldListInTable, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowFieldListInTable extends Request
{
}
