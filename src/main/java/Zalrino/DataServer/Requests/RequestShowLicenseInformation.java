/*
 * Marker for REQUEST=ShowLicenseInformation, created by its name in fnAnalyze.
 */
package Zalrino.DataServer.Requests;

public class RequestShowLicenseInformation extends Request
{
}
