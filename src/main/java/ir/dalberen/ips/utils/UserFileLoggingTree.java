/*
 * A Timber tree that appends each log line to files/logs/<user>.log with a timestamp and a
 * priority letter. setUser switches the target file for later lines. Writes are serialized, so
 * lines from different threads do not mix.
 */
package ir.dalberen.ips.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

// Appends every log line to the current user's file: files/logs/<user>.log
public class UserFileLoggingTree extends Timber.Tree {
    private final File logDir;
    /**
     * The field is volatile because setUser and logging can run on different threads.
     */
    private volatile String user = "unknown";

    public UserFileLoggingTree(Context context) {
        logDir = new File(context.getFilesDir(), "logs");
    }

    public void setUser(String user) {
        // A null or empty name maps to "unknown", so the file name never becomes ".log".
        this.user = user == null || user.isEmpty() ? "unknown" : user;
    }

    @Override
    protected synchronized void log(int priority, String tag, String message, Throwable t) {
        // If the folder can't be made, the line is dropped silently.
        if (!logDir.exists() && !logDir.mkdirs())
            return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        // The second FileWriter argument, true, appends to the file, so every line adds to the
        // user's file.
        try (FileWriter writer = new FileWriter(new File(logDir, user + ".log"), true)) {
            // The priority maps to a letter: VERBOSE (2) gives 'V', DEBUG 'D' and so on, up to
            // ASSERT (7) giving 'A'. Out-of-range priorities are clamped to the ends.
            writer.write(time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + " "
                    + (tag == null ? "" : tag + ": ") + message + "\n");
        } catch (IOException ignored) {
        }
    }
}
