/*
 * Every public method passes its text to write. write puts the current date in front of the line
 * and appends it to the configured log file, or prints it to standard error. log with a level
 * writes only at a high enough debug setting, and error with a Throwable appends the full stack
 * trace to the message.
 */
package com.sylelin.dataset;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Log of the report engine: written to ServerConfig.getLogFile() when it is set, else to standard
 * error.
 */
public class Logger {

    public static void log(String msg) {
        write(msg);
    }

    /**
     * Written only when ServerConfig.getDebug() is at least level.
     */
    public static void log(String msg, int level) {
        // With getDebug() at 2, calls at levels 1 and 2 are written and level 3 is skipped.
        if (ServerConfig.getDebug() >= level) {
            write(msg);
        }
    }

    public static void info(String msg) {
        write("INFO: " + msg);
    }

    public static void warn(String msg) {
        write("WARN: " + msg);
    }

    public static void error(String msg) {
        write("ERROR: " + msg);
    }

    public static void error(String msg, Throwable t) {
        StringWriter sw = new StringWriter();
        // The stack trace is captured as text so that it becomes part of the same single written
        // line.
        t.printStackTrace(new PrintWriter(sw));
        write("ERROR: " + msg + " " + sw);
    }

    public static void error(Throwable t) {
        error("", t);
    }

    /**
     * Synchronized so that lines from concurrent threads do not interleave. The file is reopened
     * in append mode for each line.
     */
    private static synchronized void write(String msg) {
        String line = new Date() + " " + msg;
        String file = ServerConfig.getLogFile();
        if (file != null && !"".equals(file)) {
            try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                out.println(line);
                // The return is inside try-with-resources, so the file is still closed first. If
                // the file cannot be opened, the exception is swallowed and the line goes to
                // standard error instead.
                return;
            } catch (Exception e) {
            }
        }
        System.err.println(line);
    }
}
