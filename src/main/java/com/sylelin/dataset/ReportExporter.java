/*
 * A static facade for report output: data snapshots, pictures, HTML export strings and viewers,
 * file export and cleanup scheduling, plus path helpers. SaveDataSnap, CreatePic,
 * GetHTMLExportStr, CreateHTMLViewer and ExportFile catch and log exceptions, then return "" or -1
 * instead. SetCleanUp, ReadPicBytes and SetLogFile let exceptions reach the caller.
 */
package com.sylelin.dataset;

import com.sylelin.webreport.Exporter;

import java.io.File;

/**
 * Each export call goes to RemoteFileClient when ServerConfig.isUseReportServer() is true, and to the local
 * Exporter otherwise.
 */
public class ReportExporter {

    static {
        // Runs once, when the class loads and before any export call; in report-server mode it has
        // no effect.
        SetLogFile(ServerConfig.getLogFile());
    }

    public static void SaveDataSnap(String localPath, byte[] data) {
        String msg = "";
        try {
            if (ServerConfig.isUseReportServer()) {
                msg = RemoteFileClient.SaveDataSnap(localPath, data);
            } else {
                msg = Exporter.SaveDataSnap(localPath, data);
            }
            // A non-empty reply is logged as an error.
            if (!"".equals(msg)) {
                Logger.error(Messages.EXPORT_MSG + msg);
            }
        } catch (Exception ex) {
            Logger.error(Messages.EXPORT_MSG, ex);
        }

    }

    public static void CreatePic(String localPath) {
        String msg = "";
        try {
            if (ServerConfig.isUseReportServer()) {
                msg = RemoteFileClient.CreatePic(localPath);
            } else {
                msg = Exporter.CreatePic(localPath);
            }
            if (!"".equals(msg)) {
                // Unlike SaveDataSnap, a non-empty reply here is logged only at info level.
                Logger.info(Messages.EXPORT_MSG + msg);
            }
        } catch (Exception ex) {
            Logger.error(Messages.EXPORT_MSG, ex);
        }

    }

    public static void SetCleanUp(String rootFolder, int keepMinutes, int sleepMinutes) {
        if (ServerConfig.isUseReportServer()) {
            RemoteFileClient.SetCleanUp(rootFolder, keepMinutes, sleepMinutes);
        } else {
            Exporter.SetCleanUp(rootFolder, keepMinutes, sleepMinutes);
        }

    }

    public static String GetHTMLExportStr(String rptFile, int totalPage) {
        try {
            if (ServerConfig.isUseReportServer()) {
                return RemoteFileClient.GetHTMLExportStr(rptFile, totalPage);
            } else {
                return Exporter.GetHTMLExportStr(rptFile, totalPage);
            }
        } catch (Exception ex) {
            Logger.error(Messages.EXPORT_MSG, ex);
            // A failure is logged and becomes an empty string.
            return "";
        }
    }

    public static String CreateHTMLViewer(String reportId, String totalPage, String context,
                                          String linkType, String linkStr, String extraNum) {
        try {
            if (ServerConfig.isUseReportServer()) {
                return RemoteFileClient.CreateHTMLViewer(reportId, totalPage, context, linkType,
                        linkStr, extraNum);
            } else {
                return Exporter.CreateHTMLViewer(reportId, totalPage, context, linkType, linkStr, extraNum);
            }

        } catch (Exception ex) {
            Logger.error(Messages.EXPORT_MSG, ex);
            return "";
        }
    }

    /**
     * Drops the text from the last dot only when that dot lies after the last separator. With "/"
     * as separator, "/out/r.rpt" and ".pdf" give "/out/r.pdf", while "/a.b/r" gives "/a.b/r.pdf".
     * Ext is appended as given, so it needs its own dot.
     */
    public static String ChangeFileExt(String FileName, String Ext) {
        if (FileName.lastIndexOf(".") != -1) {
            if (FileName.lastIndexOf(".") >= FileName.lastIndexOf(File.separator)) {
                FileName = FileName.substring(0, FileName.lastIndexOf("."));
            }
        }
        return FileName + Ext;
    }

    public static String ExtractFileName(String FileName) {
        File file = new File(FileName);
        // Example: "/out/r.rpt" gives "r.rpt".
        return file.getName();
    }

    public static String ExtractFilePath(String FileName) {
        File file = new File(FileName);
        // A name without a directory part gives "".
        return file.getParent() == null ? "" : file.getParent() + File.separatorChar;
    }

    public static int ExportFile(String sReportFile, byte[] data, String sExportMode,
                                 String sPara, String orientation, boolean timeStamp) {
        // Stays -1 if either branch throws. timeStamp reaches only the local Exporter.
        int exportResult = -1;
        try {
            if (ServerConfig.isUseReportServer()) {
                exportResult = RemoteFileClient.ExportFile(sReportFile, data, sExportMode, sPara, orientation);
            } else {
                exportResult = Exporter.ExportFile(sReportFile, data, sExportMode, sPara, orientation, timeStamp);
            }
        } catch (Exception ex) {
            Logger.error(Messages.EXPORT_MSG, ex);
        }
        return exportResult;
    }

    public static byte[] ReadPicBytes(String picName) {
        byte[] picData = null;
        if (ServerConfig.isUseReportServer()) {
            picData = RemoteFileClient.ReadPicBytes(picName);
        }
        // Stays null outside report-server mode, since there is no local branch.
        return picData;
    }

    public static void SetLogFile(String logFileName) {
        // The log file is passed on only to the local Exporter.
        if (!ServerConfig.isUseReportServer()) {
            Exporter.SetLogFile(logFileName);
        }
    }
}
