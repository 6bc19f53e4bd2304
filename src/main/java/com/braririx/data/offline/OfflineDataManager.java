/*
 * Queues web service requests as small text files in the app's private files directory and later
 * hands them back one at a time. save names each file after the request method plus the next free
 * number, and writes it in a line format that readRequest parses back. getNextOfflineRecord looks
 * for files with one of four method prefixes and wraps the first readable one in an OfflineRecord.
 * The caller must then call removeRecord or ignoreRecord, because the returned file stays in the
 * directory and would be returned again. An in-memory skip list, used by both scans and cleared by
 * resetIgnored, keeps unreadable or undeletable files from being offered again and again.
 */
package com.braririx.data.offline;

import android.content.Context;

import com.braririx.data.WebServiceRequest;
import com.braririx.debug.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class OfflineDataManager {
    private Context context;
    private File dir;
    /**
     * Lives only as long as this manager, so skipped files become eligible again in a new instance
     * or after resetIgnored.
     */
    private List<File> filesToSkip = new ArrayList<File>();

    public OfflineDataManager(Context context) {
        this.context = context;
        // openFileOutput writes to this same directory, so the scans see the files that save
        // writes.
        dir = context.getFilesDir();
    }

    public void save(WebServiceRequest request) {
        // Example: with settimespent1 and settimespent3 present, a new settimespent request is
        // saved as settimespent4.
        int number = nextNumber(request.getMethod());
        String fileName = String.format("%1$s%2$d", request.getMethod(), number);
        try {
            writeRequest(fileName, request);
        } catch (IOException e) {
            Log.e(this, e);
        }
    }

    //region Data control

    public OfflineRecord getNextOfflineRecord() {
        // listFiles guarantees no order, so which queued record comes first is not defined here.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (filesToSkip.contains(file)) {
                continue;
            }
            // Only these four method-name prefixes are picked up; files for any other method stay
            // on disk but this method never returns them.
            if (file.getName().startsWith("senduserquizresponses")) {
                try {
                    WebServiceRequest request = readRequest(file);
                    return new OfflineRecord(file, request);
                } catch (IOException e) {
                    Log.e(this, e);
                    // Adding the file to the skip list lets later calls move past it instead of
                    // failing on it every time.
                    filesToSkip.add(file);
                }
            } else if (file.getName().startsWith("settimespent")) {
                try {
                    WebServiceRequest request = readRequest(file);
                    return new OfflineRecord(file, request);
                } catch (IOException e) {
                    Log.e(this, e);
                    filesToSkip.add(file);
                }
            } else if (file.getName().startsWith("sendGrammarQuizzResponses")) {
                try {
                    WebServiceRequest request = readRequest(file);
                    return new OfflineRecord(file, request);
                } catch (IOException e) {
                    Log.e(this, e);
                    filesToSkip.add(file);
                }
            }
            else if (file.getName().startsWith("sendVocabularyUserResponses")) {
                try {
                    WebServiceRequest request = readRequest(file);
                    return new OfflineRecord(file, request);
                } catch (IOException e) {
                    Log.e(this, e);
                    filesToSkip.add(file);
                }
            }
        }
        // Null means nothing is eligible, including when the directory cannot be listed.
        return null;
    }

    public void resetIgnored() {
        filesToSkip.clear();
    }

    /**
     * Like the scan above, this honours filesToSkip. A file that fails to parse is logged but
     * not added to the skip list, and the method returns true at the first parseable match.
     */
    public boolean hasFiles(String filename) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.getName().startsWith(filename) && !filesToSkip.contains(file)) {
                try {
                    // The parse serves only as a validity check; the request it builds is
                    // discarded.
                    readRequest(file);
                    return true;
                } catch (IOException e) {
                    Log.e(this, e);
                }
            }
        }

        return false;
    }


    public synchronized void removeRecord(OfflineRecord record) {
        // If the delete fails, the file is skipped instead, so this manager never returns it
        // again; it stays on disk, though, and a new manager would see it.
        if (!record.getFile().delete()) {
            filesToSkip.add(record.getFile());
        }
    }

    public synchronized void ignoreRecord(OfflineRecord record) {
        // The file stays on disk, so it can be retried after resetIgnored or by another manager
        // instance.
        filesToSkip.add(record.getFile());
    }

    private int nextNumber(String prefix) {
        // Starts at 1, so the first file for a method gets number 1.
        int ret = 1;

        // A suffix that is not a plain integer, as when a longer method name shares this prefix,
        // is logged and ignored.
        for (String file : dir.list()) {
            if (file.startsWith(prefix)) {
                try {
                    int number = Integer.parseInt(file.substring(prefix.length()));
                    if (number >= ret) {
                        ret = number + 1;
                    }
                } catch (NumberFormatException e) {
                    Log.e(this, e);
                }
            }
        }

        return ret;
    }

    private synchronized void writeRequest(String filename, WebServiceRequest request) throws IOException {
        // MODE_PRIVATE overwrites any existing file of the same name. The format is the method on
        // the first line, one name:value line per parameter, and a lone '.' at the end.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
        try {
            writer.append(request.getMethod());
            writer.append("\n");
            // For readRequest to restore a parameter, its name must not contain ':', and neither
            // the name nor the value may contain a line break.
            for (String name : request.getParameterNames()) {
                writer.append(name);
                writer.append(":");
                writer.append(request.getParameter(name));
                writer.append("\n");
            }
            // The closing '.' marks a complete write; readRequest rejects files that lack it.
            writer.append(".");
        } finally {
            writer.close();
        }
    }

    private synchronized WebServiceRequest readRequest(File file) throws IOException {
        // found records whether the closing '.' line has been seen.
        boolean found = false;
        WebServiceRequest ret = null;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            while (true) {
                String line = reader.readLine();

                if (line != null) {
                    if (ret == null) {
                        try {
                            // The first line gives the method name; every restored request is
                            // rebuilt as a POST, because the file does not store an HTTP method.
                            ret = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, line);
                        } catch (Exception e) {
                            Log.e(this, e);
                            throw new IOException("Invalid file");
                        }
                        continue;
                    }
                    if (line.equals(".")) {
                        found = true;
                        continue;
                    }
                    // Splits at the first colon, so values may contain ':' but names may not; for
                    // example, score:3:5 gives the name score and the value 3:5.
                    int seperatorIndex = line.indexOf(":");
                    if (seperatorIndex > -1) {
                        ret.setParameter(line.substring(0, seperatorIndex), line.substring(seperatorIndex + 1));
                        continue;
                    }
                    // Any line without a colon, an empty line included, makes the whole file
                    // invalid.
                    throw new IOException("Invalid format");
                }
                break;
            }
        } finally {
            reader.close();
        }

        // An empty file also ends up here, since found stays false; a file without the closing '.'
        // is rejected the same way.
        if (!found) {
            throw new IOException("Invalid format");
        }

        return ret;
    }

    //endregion
}
