package com.clipsoft.clipreport.base14.FieldInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the report library's data set list: one data set per non-blank line of a
 * plain text report file.
 */
public class DataSetInfos {
    private final List<DataSetInfo> dataSets = new ArrayList<>();

    public DataSetInfos(BufferedReader reader) throws IOException {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.trim().isEmpty()) {
                dataSets.add(new DataSetInfo(line));
            }
        }
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public DataSetInfo getDataSetInfo(int index) {
        return dataSets.get(index);
    }
}
