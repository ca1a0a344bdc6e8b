/*
 * Log message texts as compile-time constants. A text ending in a space, a colon plus space, "at "
 * or an open parenthesis reads as a prefix, and the caller appends a detail. Because these are
 * static final String literals, the compiler inlines them into every class that uses them.
 * Changing a text therefore takes effect in those classes only after they are recompiled too.
 */
package com.sylelin.dataset;

/**
 * Texts of the report engine's log messages.
 */
public class Messages {
    /**
     * Ends in ": ", so the caller's detail follows directly after it.
     */
    public static final String CLEANUP_FAILED = "Cleanup of expired files failed: ";
    public static final String COLLECTION_TO_XML_ERROR = "Cannot convert the collection to a datapacket.";
    public static final String COLLECT_SUB_COLLECTIONS_ERROR = "Cannot read a nested collection.";
    public static final String CONNECTING = "Connecting to the report server...";
    public static final String CONNECTING_EXPORT = "Connecting to the report server for export...";
    public static final String CONNECTING_VIEWER = "Connecting to the report server for the HTML viewer...";
    /**
     * Ends with "at ", so the server address is appended straight after it. The two constants
     * below have the same ending.
     */
    public static final String CONNECT_FAILED_EXPORT = "Export failed: cannot connect to the report server at ";
    public static final String CONNECT_FAILED_PREFIX = "Cannot connect to the report server at ";
    public static final String DATA_RECORD_ERROR = "Cannot convert the data records to a datapacket.";
    public static final String DONE = "Done.";
    public static final String EXPORT_ERROR = "Export through the report server failed.";
    public static final String EXPORT_MSG = "Report export: ";
    public static final String GET_HTML_ERROR = "Cannot get the HTML export from the report server.";
    /**
     * Ends in a space, so the name of what could not be read follows it.
     */
    public static final String LOAD_ERROR = "Cannot read ";
    public static final String RECEIVED = "Received.";
    public static final String RECEIVED_VIEWER = "Receiving the HTML viewer...";
    public static final String RECEIVING = "Receiving...";
    public static final String RECEIVING_DATA = "Receiving data...";
    public static final String RESOLVE_RESULT_SET_ERROR = "Cannot read the result set.";
    public static final String RESOLVE_ROW_ERROR = "Cannot read the result set row.";
    public static final String RESULT_SET_ERROR = "Cannot convert the result set to a datapacket.";
    public static final String ROW_BEAN_ERROR = "Cannot read a bean property.";
    /**
     * Ends in a space, so it reads as a prefix to a detail.
     */
    public static final String ROW_PREFIX = "Row ";
    public static final String SENDING = "Sending...";
    public static final String SENDING_FILE = "Sending the file...";
    public static final String SENDING_VIEWER_PARAMS = "Sending the viewer parameters...";
    public static final String STREAM_READ_ERROR = "Cannot read the stream.";
    public static final String SUB_RECORD_ERROR = "Cannot read a nested record.";
    public static final String UNKNOWN_HOST = "Unknown report server host.";
    public static final String VIEWER_CONNECT_FAILED = "HTML viewer: cannot connect to the report server at ";
    public static final String VIEWER_DONE = "HTML viewer received.";
    public static final String VIEWER_ERROR = "Cannot get the HTML viewer from the report server.";
    /**
     * Used as a pair around a path: prefix, then "/reports", then suffix gives "Cannot set the
     * report root path (/reports); MREngine.prop is not read from it."
     */
    public static final String rootPathErrorPrefix = "Cannot set the report root path (";
    public static final String rootPathErrorSuffix = "); MREngine.prop is not read from it.";
    /**
     * Ends in ": ", so the resource name follows it.
     */
    public static final String streamErrorPrefix = "Cannot read the resource: ";
    public static final String ACCESS_DENIED = "Access to the report engine refused for this host.";
    /**
     * Ends in a space, so the data set's name follows it.
     */
    public static final String DATASET_ERROR = "Cannot add the data set ";
}
