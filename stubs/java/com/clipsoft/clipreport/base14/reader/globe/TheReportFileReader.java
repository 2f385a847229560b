package com.clipsoft.clipreport.base14.reader.globe;

import com.clipsoft.clipreport.base14.FieldInfo.DSIReader;
import com.clipsoft.clipreport.base14.globe.TheReportFile;

import java.io.IOException;
import java.net.URL;

/**
 * Stand-in for the report library's report file reader: a report file here is plain text, one
 * data set per line, its field names separated by commas.
 */
public class TheReportFileReader {
    public static void read(TheReportFile reportFile, String path) throws IOException {
        reportFile.setDataSetInfos(DSIReader.read(path));
    }

    public static void readFromWeb(TheReportFile reportFile, String url) throws IOException {
        reportFile.setDataSetInfos(DSIReader.read(new URL(url).openStream()));
    }
}
