/*
 * Appends timestamped lines to a text file in the root of external storage and copies each message
 * to logcat under the tag "ParkBack". Each log call opens the file, appends one line and closes
 * it. I/O errors are printed and swallowed, so logging never throws to its caller. deleteLogFile
 * removes the same file.
 */
package helpers;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Logger {

    private static final String timestampPattern = "dd-MM-yyyy HH:mm:ss.SSS";

    /**
     * A new SimpleDateFormat is made per call, so no instance is shared between threads; the class
     * is not thread-safe.
     */
    private static String format(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    private static String logFileName() {
        String appName = "ParkBack";
        // Replaces any character other than a letter, digit, dot or hyphen with an underscore;
        // this name has none, giving "ParkBack.txt".
        appName = appName.replaceAll("[^a-zA-Z0-9.-]", "_");
        return appName + ".txt";
    }

    private static String currentTimestamp() {
        return formatTimestamp(Calendar.getInstance());
    }

    private static String formatTimestamp(Calendar calendar) {
        return format(calendar, Logger.timestampPattern);
    }

    /**
     * Returns true when no file exists, so false means only that an existing file could not be
     * deleted.
     */
    public static boolean deleteLogFile() {
        File externalStorage = Environment.getExternalStorageDirectory();
        File logFile = new File(externalStorage, logFileName());
        if (logFile.isFile()) {
            return logFile.delete();
        }
        return true;
    }

    public static void log(String str) {
        Log.i("ParkBack", str);
        File logFile = new File(Environment.getExternalStorageDirectory(), logFileName());
        String timestamp = currentTimestamp();

        if (!logFile.exists()) {
            try {
                // A failure here is only printed; the append below still runs.
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Try-with-resources flushes and closes the writer after each message; each line reads
        // "dd-MM-yyyy HH:mm:ss.SSS message".
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            buf.append(timestamp).append(" ");
            buf.append(str);
            buf.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
