/*
 * Covers ServerConfig.init, CleanupThread.deleteExpiredFiles, the one-time cleanup a viewer runs
 * when the cleaner is off, and ProcessRunner.execute. ServerConfig's settings and
 * CleanupThread.keepMinutes are static. Each test therefore clears initialized before loading its
 * own settings, and restoreWebAppSettings reloads the web application's file afterwards.
 */
package com.sylelin.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** ServerConfig loading, the cleaner's folder rule and ProcessRunner. */
public class EngineSupportRulesTest {

    /**
     * Later tests in the same JVM expect the web application's settings, not those a test loaded.
     */
    @After
    public void restoreWebAppSettings() throws Exception {
        ServerConfig.initialized = false;
        ServerConfig.init(new FileInputStream("src/main/webapp/WEB-INF/MREngine.prop"));
    }

    @Test
    public void firstLoadWinsAndABadNumberLeavesItUnloaded() {
        // An array, so the anonymous stream can record that close was called.
        boolean[] closed = {false};
        ServerConfig.initialized = false;
        // The non-numeric Debug value stops the load. initialized stays false, the stream is still
        // closed, and the version read before it keeps "9,9".
        ServerConfig.init(new ByteArrayInputStream("MRViewerVersion=9,9\nDebug=x\n".getBytes()) {
            public void close() { closed[0] = true; }
        });
        assertFalse(ServerConfig.initialized);
        assertTrue(closed[0]);
        assertEquals("settings before the bad one stay changed", "9,9", ServerConfig.getVersion());

        // A good load sets initialized, and EmbedData=0 turns embedding off. The next init is
        // ignored, so version 2,0 and port 6000 remain.
        ServerConfig.init(new ByteArrayInputStream("MRViewerVersion=2,0\nReportServerPort=6000\nEmbedData=0\n".getBytes()));
        assertTrue(ServerConfig.initialized);
        ServerConfig.init(new ByteArrayInputStream("MRViewerVersion=3,0\nReportServerPort=7000\n".getBytes()));
        assertEquals("2,0", ServerConfig.getVersion());
        assertEquals(6000, ServerConfig.getReportServerPort());
        assertFalse(ServerConfig.isEmbedData());
    }

    @Test
    public void cleanerDeletesExpiredFilesOnlyInFoldersWithMeta() throws Exception {
        // session has meta.dat plus an old and a new file, other has an old file but no meta.dat,
        // and empty has nothing.
        File root = Files.createTempDirectory("rptclean").toFile();
        File session = new File(root, "session");
        File other = new File(root, "other");
        session.mkdirs();
        other.mkdirs();
        new File(root, "empty").mkdirs();
        // One hour ago is well past the 10-minute keepMinutes set below.
        long hourAgo = System.currentTimeMillis() - 3600000L;
        for (File f : new File[]{new File(session, "meta.dat"), new File(session, "old.dat"), new File(session, "new.dat"),
                new File(other, "old.dat")}) {
            Files.writeString(f.toPath(), "x");
            if (f.getName().startsWith("old")) {
                f.setLastModified(hourAgo);
            }
        }
        CleanupThread.keepMinutes = 10;
        // Only session has meta.dat, so only its expired file goes, and the folder with nothing in
        // it is removed. A root that does not exist returns false.
        CleanupThread.deleteExpiredFiles(root.getPath());
        assertFalse(new File(session, "old.dat").exists());
        assertTrue(new File(session, "new.dat").exists() && new File(session, "meta.dat").exists());
        assertTrue(new File(other, "old.dat").exists());
        assertFalse(new File(root, "empty").exists());
        assertFalse(CleanupThread.deleteExpiredFiles(new File(root, "missing").getPath()));
    }

    /** Needs a JVM where no cleaner thread has started yet: surefire gives each test class its own. */
    @Test
    public void aViewerCleansExpiredFilesOnceWhenTheCleanerIsOff() throws Exception {
        // UseCleaner=0 turns the cleaner thread off, and CleanUpExpired=10 gives the age in
        // minutes for the one-time cleanup.
        ServerConfig.initialized = false;
        ServerConfig.init(new ByteArrayInputStream("UseCleaner=0\nEmbedData=0\nCleanUpExpired=10\n".getBytes()));
        File root = Files.createTempDirectory("rptviewer").toFile();
        // The folder of an earlier viewer session under mrtemp, where the cleanup looks.
        File session = new File(root, "mrtemp/earlier");
        session.mkdirs();
        File old = new File(session, "DataSnap.dat");
        File fresh = new File(session, "meta.dat");
        Files.writeString(old.toPath(), "x");
        Files.writeString(fresh.toPath(), "x");
        old.setLastModified(System.currentTimeMillis() - 3600000L);
        EngineBase engine = new EngineBase();
        engine.setRealRootPath(root.getPath());
        engine.addDataSet("t", "[{\"a\":\"x\"}]");
        // Creating the viewer runs the cleanup once: the hour-old DataSnap.dat is deleted and the
        // fresh meta.dat stays.
        engine.createViewer();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void processRunnerReturnsTheOutputLinesOrEmpty() {
        ProcessRunner runner = new ProcessRunner();
        // The output lines come back in list form, so "one two" gives "[one two]". A command that
        // cannot start gives an empty string.
        runner.command = "echo one two".getBytes();
        assertEquals("[one two]", runner.execute());
        runner.command = "/nonexistent/rpt-command".getBytes();
        assertEquals("", runner.execute());
    }
}
