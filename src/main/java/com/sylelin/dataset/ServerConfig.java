package com.sylelin.dataset;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide static settings shared by every caller. The fields keep their defaults until init
 * loads successfully.
 */
public class ServerConfig {
    private static String version = "1,0,0,0";
    private static String viewerPath = "";
    private static boolean showPrintSetup = false;
    private static String remoteHost = "127.0.0.1";
    private static String remoteHost1 = "";
    private static String remoteHost2 = "";
    private static String remoteHost3 = "";
    private static String remoteHost4 = "";
    private static int cleanUpInterval = 10;
    private static int cleanUpExpired = 10;
    private static int debug = 0;
    private static boolean embedData = false; //直接嵌入数据
    private static boolean jsdk1 = true;
    private static String logFile = "";
    private static String reportServer = "127.0.0.1";
    private static int reportServerPort = 5309;
    private static boolean useReportServer = false;
    private static boolean useCleaner = true;
    /**
     * Public and mutable, so outside code can reset it and force a later init to reload.
     */
    public static boolean initialized = false;

    static public void init(InputStream in) {
        // Only the first successful load is applied. Later calls skip loading but still close the
        // stream.
        if (!initialized) {
            try {
                Properties props = new Properties();
                props.load(in);
                version = props.getProperty("MRViewerVersion", "1,0,0,0");
                viewerPath = props.getProperty("ViewerPath", "");
                showPrintSetup = "1".equals(props.getProperty("ShowPrintSetup", "0"));
                remoteHost = props.getProperty("RemoteHost", "127.0.0.1");
                remoteHost1 = props.getProperty("RemoteHost1", "");
                remoteHost2 = props.getProperty("RemoteHost2", "");
                remoteHost3 = props.getProperty("RemoteHost3", "");
                remoteHost4 = props.getProperty("RemoteHost4", "");
                // The EmbedData default here is "1", so a file without the key turns embedding on,
                // while the field itself starts false.
                embedData = "1".equals(props.getProperty("EmbedData", "1"));
                jsdk1 = "1".equals(props.getProperty("JSDK1", "0"));
                // A non-numeric value throws at this point and is logged. The settings assigned
                // before it stay changed and initialized stays false, so the next init tries again.
                debug = Integer.valueOf(props.getProperty("Debug", "0"));
                cleanUpInterval = Integer.valueOf(props.getProperty("CleanUpInterval", "10"));
                cleanUpExpired = Integer.valueOf(props.getProperty("CleanUpExpired", "10"));
                logFile=props.getProperty("LogFile","");
                useReportServer="1".equals(props.getProperty("UseReportServer","0"));
                reportServer=props.getProperty("ReportServer","127.0.0.1");
                reportServerPort=Integer.valueOf(props.getProperty("ReportServerPort","5309"));
                useCleaner="1".equals(props.getProperty("UseCleaner","1"));
                // Set last, so any exception above leaves the config marked as not loaded.
                initialized = true;
            } catch (Exception ex) {
                Logger.error(Messages.LOAD_ERROR + "the settings", ex);
            }
        }
        // The caller's stream is always closed, even when loading is skipped or fails.
        try {
            in.close();
        } catch (IOException ex1) {
        }


    }


    /**
     * Getter for property cleanUpInterval.
     * @return Value of property cleanUpInterval.
     */
    public static int getCleanUpInterval() {
        return cleanUpInterval;
    }

    /**
     * Getter for property cleanUpExpired.
     * @return Value of property cleanUpExpired.
     */
    public static int getCleanUpExpired() {
        return cleanUpExpired;
    }


    /**
     * Getter for property showPrintSetup.
     * @return Value of property showPrintSetup.
     */
    public static boolean isShowPrintSetup() {
        return showPrintSetup;
    }

    /**
     * Getter for property remoteHost.
     * @return Value of property remoteHost.
     */
    public static String getRemoteHost() {
        return remoteHost;
    }
    public static String getRemoteHosts(){
         String strValue = remoteHost+";";
         if(!"".equals(remoteHost1))
            strValue +=remoteHost1+";";
         if(!"".equals(remoteHost2))
            strValue +=remoteHost2+";";
         if(!"".equals(remoteHost3))
            strValue +=remoteHost3+";";
         if(!"".equals(remoteHost4))
            strValue +=remoteHost4+";";
         return strValue;
    }
    /**
     * Getter for property version.
     * @return Value of property version.
     */
    public static String getVersion() {
        return version;
    }

    /**
     * Getter for property viewerPath.
     * @return Value of property viewerPath.
     */
    public static String getViewerPath() {
        return viewerPath;
    }

    /**
     * Getter for property embedData.
     * @return Value of property embedData.
     */
    public static boolean isEmbedData() {
        return embedData;
    }

    /**
     * Setters change the shared static state for every user. A later successful init can overwrite
     * them only while initialized is still false.
     */
    public static void setEmbedData(boolean embedData) {
        ServerConfig.embedData = embedData;
    }

    /**
     * Getter for property debug.
     * @return Value of property debug.
     */
    public static int getDebug() {
        return debug;
    }

    /**
     * Getter for property jsdk1.
     * @return Value of property jsdk1.
     */
    public static boolean isJsdk1() {
        return jsdk1;
    }

    /**
     * Getter for property logFile.
     * @return Value of property logFile.
     */
    public static String getLogFile() {
        return logFile;
    }

    /**
     * Getter for property reportServer.
     * @return Value of property reportServer.
     */
    public static String getReportServer() {
        return reportServer;
    }

    /**
     * Getter for property reportServerPort.
     * @return Value of property reportServerPort.
     */
    public static int getReportServerPort() {
        return reportServerPort;
    }

    /**
     * Getter for property useReportServer.
     * @return Value of property useReportServer.
     */
    public static boolean isUseReportServer() {
        return useReportServer;
    }

    public static boolean isUseCleaner() {
        return useCleaner;
    }

    /**
     * Setter for property reportServer.
     * @param reportServer New value of property reportServer.
     */
    public static void setReportServer(String reportServer) {
        ServerConfig.reportServer = reportServer;
    }

    /**
     * Setter for property reportServerPort.
     * @param reportServerPort New value of property reportServerPort.
     */
    public static void setReportServerPort(int reportServerPort) {
        ServerConfig.reportServerPort = reportServerPort;
    }

    /**
     * Setter for property useReportServer.
     * @param useReportServer New value of property useReportServer.
     */
    public static void setUseReportServer(boolean useReportServer) {
        ServerConfig.useReportServer = useReportServer;
    }

    /**
     * Setter for property logFile.
     * @param logFile New value of property logFile.
     */
    public static void setLogFile(String logFile) {
        ServerConfig.logFile = logFile;
    }

    /**
     * Setter for property debug.
     * @param debug New value of property debug.
     */
    public static void setDebug(int debug) {
        ServerConfig.debug = debug;
    }

}
