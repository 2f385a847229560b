package com.clipsoft.clipreport.base14.FieldInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the report library's meta file reader: reads the plain text format of
 * DataSetInfos (one data set per line, field names separated by commas).
 */
public class DSIReader {
    public static DataSetInfos read(String path) throws IOException {
        return read(Files.newInputStream(Paths.get(path)));
    }

    public static DataSetInfos read(InputStream in) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return new DataSetInfos(reader);
        }
    }
}
