package com.sylelin.dataset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows and metadata of one data set, written as a datapacket document.
 */
public class DataPacket {
    private final List<String> rows = new ArrayList<String>();
    /**
     * Starts empty so the document always has a METADATA element; rows and metadata are appended
     * as given, so each must already be XML text.
     */
    private String metadata = "";

    public void addRow(String row) {
        rows.add(row);
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * The document with at most maxRows rows, all of them for -1.
     */
    public String getXMLData(int maxRows) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" standalone=\"yes\"?>  ");
        xml.append("<DATAPACKET Version=\"2.0\"><METADATA>").append(metadata).append("</METADATA><ROWDATA>");
        // Negative maxRows means all rows, a larger count is capped and 0 gives an empty ROWDATA;
        // with 5 rows, 3 gives the first 3.
        int n = maxRows < 0 ? rows.size() : Math.min(maxRows, rows.size());
        for (int i = 0; i < n; i++) {
            xml.append(rows.get(i));
        }
        return xml.append("</ROWDATA></DATAPACKET>").toString();
    }
}
