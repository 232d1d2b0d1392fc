/*
 * Writes log lines to files in one directory from a single background thread. println timestamps
 * each entry, starts the writer thread when it is not running and queues the entry. The thread
 * drains the queue in order through writeLog. writeLog picks or switches the target file through
 * the NameGenerator, runs the CleanStrategy over the directory whenever a new file opens, rolls
 * the file over once the FileLimiter reports it full, and appends the formatted line through
 * FileManager. Instances come from Builder, which fills each unset collaborator with a default.
 */
package log.file;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import log.Printer;
import log.clean.CleanStrategy;
import log.format.Formatter;
import log.internal.FormatterProvider;
import log.internal.InternalLogger;
import log.limit.FileLimiter;
import log.limit.Limiter;
import log.naming.NameGenerator;
import log.util.LimiterAdapter;
import log.util.LogFileUtils;
import log.writer.FileManager;

public class FileLogger implements Printer {
    private final String path;
    private final NameGenerator nameGenerator;
    private final FileLimiter fileLimiter;
    private final CleanStrategy cleanStrategy;
    private Formatter formatter;
    private FileManager fileManager;
    /**
     * Created once in the constructor; its thread starts lazily on the first println.
     */
    private volatile WriteThread writeThread;

    FileLogger(Builder builder) {
        this.path = builder.path;
        this.nameGenerator = builder.nameGenerator;
        this.fileLimiter = builder.fileLimiter;
        this.cleanStrategy = builder.cleanStrategy;
        this.formatter = builder.formatter;
        this.fileManager = builder.fileManager;
        writeThread = new WriteThread();
        ensureLogDir();
    }

    private void ensureLogDir() {
        File logDir = new File(path);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    private void deleteOldFiles() {

        // listFiles returns null when path is not a readable directory, and then nothing is
        // deleted.
        File[] logFiles = new File(path).listFiles();
        if(logFiles == null) {
            return;
        }
        for(File logFile : logFiles) {
            if(cleanStrategy.shouldDelete(logFile)) {
                logFile.delete();
            }
        }
    }

    private void writeLog(long timeMillis, int level, String tag, String message) {
        String currentFileName = fileManager.getCurrentFileName();
        boolean isCurrentFileExists = fileManager.isCurrentFileExists();
        // A new name is generated when no file is open, the open file has vanished, or the
        // generator asks for a change.
        if(currentFileName == null || !isCurrentFileExists || nameGenerator.shouldChangeName()) {
            // Uses the time of writing, not the entry's timestamp, so a queued entry near a
            // boundary lands in the file named for when it is written.
            String newFileName = nameGenerator.generateName(level, System.currentTimeMillis());
            // A null or blank name drops this entry after a warning.
            if(newFileName == null || newFileName.trim().length() == 0) {
                InternalLogger.getInstance().warn("File name should not be empty, ignore log: " + message);
                return;
            }
            // If the name is unchanged and the file still exists, the open file is kept.
            if(!newFileName.equals(currentFileName) || !isCurrentFileExists) {
                fileManager.closeCurrent();
                // Old files are cleaned only after the current file is closed and before the new
                // one opens.
                deleteOldFiles();
                // If the file cannot be opened, this entry is dropped.
                if(!fileManager.openFile(new File(path, newFileName))) {
                    return;
                }
                currentFileName = newFileName;
            }
        }

        File currentFile = fileManager.getCurrentFile();
        // The size check runs after the file is chosen. A full file is closed, passed to
        // LogFileUtils.rollOver, and reopened under the same name.
        if(fileLimiter.isLimitReached(currentFile)) {
            fileManager.closeCurrent();
            LogFileUtils.rollOver(currentFile, fileLimiter);
            if(!fileManager.openFile(new File(path, currentFileName))) {
                return;
            }
        }
        // Formatting uses the timestamp captured in println.
        String logMessage = formatter.format(timeMillis, level, tag, message).toString();
        fileManager.write(logMessage);
    }

    @Override
    public void println(int level, String tag, String message) {
        // The timestamp is taken on the caller's thread, so queue delay does not shift it.
        long timeMillis = System.currentTimeMillis();
        // isRunning and start2 both lock the WriteThread, and start2 checks running again, so
        // concurrent first calls start only one thread.
        if(!writeThread.isRunning()){
            writeThread.start2();
        }
        writeThread.enqueue(new LogItem(timeMillis,level,tag,message));


    }

    private static class LogItem{
        long timeMillis;
        int level;
        String tag;
        String message;
        LogItem(long timeMillis, int level, String tag, String message){
            this.timeMillis = timeMillis;
            this.level = level;
            this.tag = tag;
            this.message = message;
        }
    }

    private class WriteThread implements Runnable{
        /**
         * Unbounded, so put never waits for space. Only interruption makes enqueue fail, and that
         * entry is then lost.
         */
        private BlockingQueue queue = new LinkedBlockingQueue<LogItem>();
        private volatile boolean running;

        void enqueue(LogItem item){
            try {
                queue.put(item);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        boolean isRunning(){
            synchronized (this){
                return running;
            }
        }
        void start2(){
            synchronized (this){
                if(running) return;
                new Thread(this).start();
                running = true;
            }
        }
        @Override
        public void run() {
            // take blocks until an entry arrives and never returns null. The loop ends only on
            // interruption, which clears running so the next println starts a new thread.
            while (true){
                try {
                    LogItem item = (LogItem)queue.take();
                    if(item == null){
                        break;
                    }
                    writeLog(item.timeMillis,item.level,item.tag,item.message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    synchronized (this){
                        running = false;
                    }
                    break;
                }
            }
        }
    }

    public static class Builder {
        String path;
        NameGenerator nameGenerator;
        FileLimiter fileLimiter;
        CleanStrategy cleanStrategy;
        Formatter formatter;
        FileManager fileManager;

        public Builder(String logPath) {
            this.path = logPath;
        }

        public Builder setFileLimiter(Limiter fileLimiter) {
            // A plain Limiter is wrapped in LimiterAdapter so writeLog can always use FileLimiter.
            if (!(fileLimiter instanceof FileLimiter)) {
                fileLimiter = new LimiterAdapter(fileLimiter);
            }
            this.fileLimiter = (FileLimiter)fileLimiter;

            // Only limiters set here are attached. The default from fillDefaults is not passed to
            // attach.
            LogFileUtils.attach(this.fileLimiter);
            return this;
        }

        public Builder setCleanStrategy(CleanStrategy cleanStrategy) {
            this.cleanStrategy = cleanStrategy;
            return this;
        }

        public Builder setNameGenerator(NameGenerator nameGenerator) {
            this.nameGenerator = nameGenerator;
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        /**
         * fileManager has no setter, so it always comes from FormatterProvider.
         */
        private void fillDefaults() {
            if(nameGenerator == null) {
                nameGenerator = FormatterProvider.defaultNameGenerator();
            }
            if(fileLimiter == null) {
                fileLimiter = FormatterProvider.defaultFileLimiter();
            }
            if(cleanStrategy == null) {
                cleanStrategy = FormatterProvider.defaultCleanStrategy();
            }
            if(formatter == null) {
                formatter = FormatterProvider.defaultFormatter();
            }
            if(fileManager == null) {
                fileManager = FormatterProvider.defaultFileManager();
            }
        }

        public FileLogger build() {
            // Defaults are filled at build time, so the setters can be called in any order or
            // skipped.
            fillDefaults();
            return new FileLogger(this);
        }


    }

}
