package com.clipsoft.clipreport.base14.globe;

import com.clipsoft.clipreport.base14.FieldInfo.DataSetInfos;

/**
 * Stand-in for the report library's report file: holds the data sets that TheReportFileReader read.
 */
public class TheReportFile {
    private DataSetInfos dataSetInfos;

    public DataSetInfos getDataSetInfos() {
        return dataSetInfos;
    }

    public void setDataSetInfos(DataSetInfos dataSetInfos) {
        this.dataSetInfos = dataSetInfos;
    }
}
