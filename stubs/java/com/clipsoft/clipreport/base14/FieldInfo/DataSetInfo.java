package com.clipsoft.clipreport.base14.FieldInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the report library's data set description: the field names of one data set,
 * read from one line of a report file, separated by commas.
 */
public class DataSetInfo {
    private final List<String> fieldNames = new ArrayList<>();

    public DataSetInfo(String line) {
        for (String name : line.split(",")) {
            fieldNames.add(name.trim());
        }
    }

    public int getDataFieldCount() {
        return fieldNames.size();
    }

    public String getDataFieldName(int index) {
        return fieldNames.get(index);
    }
}
