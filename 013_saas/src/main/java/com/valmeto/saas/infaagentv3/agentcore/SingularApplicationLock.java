/*
 * Enforces a single running instance by holding an exclusive lock on a file. lock opens the file
 * read-write, creating it if needed, and tries the lock without waiting. On success it registers a
 * shutdown hook that closes the handles and deletes the file. On failure it closes the channel,
 * calls the overridable cleanup and exits the JVM with exitCode, while unlock performs the same
 * release immediately.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to ensure singleton of application.
  */
public class SingularApplicationLock {
    
    private static Logger _LOGGER=LoggerFactory.getLogger(SingularApplicationLock.class);
    private String lockFilePath;
    private File file;
    private RandomAccessFile randomAccessFile;
    private FileChannel channel;
    private FileLock lock;
    /**
     * Defaults to 0, so setExitCode must be called before lock if a failed acquisition should exit
     * with a nonzero code.
     */
    private int exitCode = 0;

    public SingularApplicationLock(String lockFilePath) {
        super();
        this.lockFilePath = lockFilePath;
    }

    public void lock() throws IOException
    {

        file = new File(lockFilePath);
        randomAccessFile = new RandomAccessFile(file, "rw");
        channel = randomAccessFile.getChannel();
        try
        {
            // Locks are held on behalf of the entire Java virtual machine.
            lock = channel.tryLock();
        } catch (OverlappingFileLockException ex)
        {
            // already locked
            channel.close();
            failToAcquireLock("The lock is acquired twice in the same JVM!");
        }

        // A null lock means another process holds it.
        if (lock == null)
        {
            channel.close();
            failToAcquireLock("Cannot acquire lock, "
                    + "there is probably another instance running. "
                    + "Only one instance can be running at a time!");
        }
        else
        {
            Deinitializer deinitializer = new Deinitializer(file, randomAccessFile, channel, lock);
            // The hook releases the lock on normal JVM exit, including exits through System.exit.
            Runtime.getRuntime().addShutdownHook(deinitializer);
        }
    }

    /**
     * Releases the lock now; the registered hook still runs at exit, where closing closed handles
     * has no effect and delete just returns false. With no lock held, nothing happens.
     */
    public void unlock(){
        Deinitializer deinit = new Deinitializer(file, randomAccessFile, channel, lock);
        deinit.run();
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }

    /**
     * Call it when attempt to get the lock is fail.
     */
    protected void failToAcquireLock(String logMsg)
    {
        _LOGGER.error(logMsg);
        cleanup();
        exit();
    }

    protected void exit()
    {
        System.exit(exitCode);
    }

    /**
     * Subclasses can release their own resources here; it runs before exit.
     */
    protected void cleanup()
    {
        // default nothing
    }

    private static class Deinitializer extends Thread
    {

        public static final String ERROR_WHEN_RELEASING_THE_APPLICATION_LOCK = "Error when releasing the application lock.";
        private File file;
        private RandomAccessFile randomAccessFile;
        private FileChannel channel;
        private FileLock lock;

        public Deinitializer(File file, RandomAccessFile randomAccessFile, FileChannel channel, FileLock lock)
        {
            this.file = file;
            this.randomAccessFile = randomAccessFile;
            this.channel = channel;
            this.lock = lock;
        }


        /**
         * Closing the channel releases the file lock. The file is deleted only after both handles
         * are closed, since some platforms refuse to delete an open file. An IOException is logged
         * and skips the remaining steps.
         */
        private void unlockFile()
        {
            try {
                if (lock != null) // Only release and delete when the lock was acquired.
                {
                    channel.close();
                    randomAccessFile.close();
                    file.delete();
                }
            } catch (IOException e) {
                _LOGGER.error(ERROR_WHEN_RELEASING_THE_APPLICATION_LOCK, e);
            }
        }

        @Override
        public void run()
        {
            unlockFile();
        }
    }
}
