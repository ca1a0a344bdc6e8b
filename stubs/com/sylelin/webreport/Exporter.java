// Stand-in for the native report renderer (not rebuilt here): the static members ReportExporter
// calls. It does not render report layouts; it writes what it is given and builds small HTML pages
// and page pictures from its arguments.
package com.sylelin.webreport;

import com.sylelin.dataset.RemoteFileClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import javax.imageio.ImageIO;

public class Exporter {
    private static String logFile = "";

    /** Writes the data to the target file; 0 on success, -1 when it cannot. */
    public static int ExportFile(String sReportFile, byte[] data, String sExportMode, String sPara,
                                 String orientation, boolean timeStamp) {
        File target = new File(sReportFile);
        if (target.getAbsoluteFile().getParentFile() != null) {
            target.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(data);
            return 0;
        } catch (Exception e) {
            log("ExportFile " + sReportFile + " (" + sExportMode + "): " + e);
            return -1;
        }
    }

    /** Writes the data snapshot to localPath + "DataSnap.dat"; "" on success, else the error. */
    public static String SaveDataSnap(String localPath, byte[] data) {
        return ExportFile(localPath + "DataSnap.dat", data, "", "", "", false) == 0 ? "" : "Cannot write " + localPath;
    }

    /** Draws a blank first page picture (page1.png) into the given folder; "" on success. */
    public static String CreatePic(String localPath) {
        try {
            File dir = new File(localPath);
            dir.mkdirs();
            BufferedImage page = new BufferedImage(210, 297, BufferedImage.TYPE_INT_RGB);
            page.getGraphics().fillRect(0, 0, 210, 297);
            ImageIO.write(page, "png", new File(dir, "page1.png"));
            return "";
        } catch (Exception e) {
            log("CreatePic " + localPath + ": " + e);
            return e.toString();
        }
    }

    /** Expired files are removed as the report engine's own cleaner does it. */
    public static void SetCleanUp(String rootFolder, int keepMinutes, int sleepMinutes) {
        RemoteFileClient.SetCleanUp(rootFolder, keepMinutes, sleepMinutes);
    }

    public static String GetHTMLExportStr(String rptFile, int totalPage) {
        String name = escape(new File(rptFile).getName());
        return "<html><head><title>" + name + "</title></head><body><p>" + name + ": " + totalPage
                + " page(s), " + new File(rptFile).length() + " bytes</p></body></html>";
    }

    public static String CreateHTMLViewer(String reportId, String totalPage, String context,
                                          String linkType, String linkStr, String extraNum) {
        StringBuilder html = new StringBuilder("<html><head><title>Report</title></head><body>");
        html.append("<div class=\"report\" data-source=\"").append(escape(reportId)).append("\" data-pages=\"")
                .append(escape(totalPage)).append("\" data-link-type=\"").append(escape(linkType))
                .append("\" data-extra=\"").append(escape(extraNum)).append("\">");
        int pages = totalPage.matches("\\d+") ? Integer.parseInt(totalPage) : 1;
        for (int i = 1; i <= pages; i++) {
            html.append("<a href=\"").append(escape(reportId)).append("#page=").append(i).append("\">").append(i).append("</a> ");
        }
        for (String link : linkStr.split(";")) {
            if (link.indexOf('|') > 0) {
                html.append("<a href=\"").append(escape(context + link.substring(link.indexOf('|') + 1)))
                        .append("\">").append(escape(link.substring(0, link.indexOf('|')))).append("</a> ");
            }
        }
        return html.append("</div></body></html>").toString();
    }

    public static void SetLogFile(String logFileName) {
        logFile = logFileName == null ? "" : logFileName;
    }

    private static void log(String msg) {
        if (!"".equals(logFile)) {
            try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
                out.println(new Date() + " Exporter: " + msg);
                return;
            } catch (Exception e) {
            }
        }
        System.err.println("Exporter: " + msg);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
