/*
 * A low-priority background thread repeatedly deletes old files under dirPath and then sleeps for
 * sleepMinutes. Files are removed only from directories that hold a meta.dat file, and only once
 * they are older than keepMinutes. After each directory is handled, the code tries to remove that
 * directory, which succeeds only if it is empty. run repeats this until the thread is interrupted.
 */
package com.sylelin.dataset;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

class CleanupThread extends Thread {
    private static final String META_FILE_NAME = "meta.dat";
    public String dirPath;
    /**
     * Being static, this age limit is shared by every instance and by direct calls to
     * deleteExpiredFiles.
     */
    public static int keepMinutes = 10;//默认保留文件最小分钟数
    public int sleepMinutes = 10;//默认检测线程睡眠分钟数

    public CleanupThread() {
        // Minimum priority makes the cleanup passes yield to other threads.
        this.setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run() {
        // The loop runs until the thread is interrupted.
        while(true) {
            try {
                if (dirPath != null) {
                    deleteExpiredFiles(dirPath);
                }
                // Minutes are converted to milliseconds, e.g. 10 gives 600000.
                Thread.sleep(sleepMinutes * 60000);
            } catch (InterruptedException ie) {
                Logger.warn(ie.toString());
                return;
            } catch (Exception e) {
                // Any other failure is logged and the loop goes on, so one bad pass does not end
                // the thread.
                Logger.warn(Messages.CLEANUP_FAILED + e);
            }
        }
    }

    /**
     * Example: with keepMinutes 10 at 12:30, any file last modified before 12:20 counts as
     * expired.
     */
    private static boolean isExpired(File f) {
        Date lastModified = new Date(f.lastModified());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -keepMinutes);
        Date checkAfter = c.getTime();
        return lastModified.before(checkAfter);
    }

    public static boolean deleteExpiredFiles(String f) {
        File dir = new File(f);
        if (!dir.isDirectory() || !dir.exists()) {
            return false;
        }
        boolean success = true;
        File meta = new File(dir, META_FILE_NAME);
        // Each directory is judged by its own meta.dat, not its parent's; meta.dat itself is also
        // deleted once it is old enough.
        boolean isTempDir = meta.exists();
        File[] files = dir.listFiles();
        for(int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                success &= deleteExpiredFiles(files[i].getPath());
            } else if (isTempDir && isExpired(files[i])) {
                success &= files[i].delete();
            }
        }
        //删除当前目录文件夹，只对空文件夹生效
        dir.delete();
        // success is false when any deletion below failed.
        return success;
    }
}
