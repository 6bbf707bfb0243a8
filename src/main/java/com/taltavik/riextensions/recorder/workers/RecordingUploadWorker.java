/*
 * WorkManager job that uploads recording files. It lists the directory, sorts the files by
 * modification time, and reads the session and slot from each name to hold back files still being
 * written. Each remaining file's text is then sent by POST, URL-encoded after the request params.
 * A reply other than ok, or any exception, returns retry so WorkManager runs the job again, and
 * since sent files were already deleted the next run starts after them.
 */
package com.taltavik.riextensions.recorder.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Uploads the game-play recordings under "recorderData", oldest first, up to max_upload_bytes a
 * run; each file the endpoint took ({"response": "ok"}) is deleted. The file the recorder is still
 * writing (this session's buffered file and its current indexed file) stays. The time of the last
 * upload is kept in the extensions' preferences ("recorder_lastUploadTime").
 */
public class RecordingUploadWorker extends Worker {

    public RecordingUploadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        File directory = new File(context.getFilesDir(), "recorderData");
        File[] files = directory.listFiles();
        // A directory that can't be listed, or an empty one, counts as success.
        if (files == null || files.length == 0) return Result.success();
        String url = getInputData().getString("url");
        String params = getInputData().getString("requestParams");
        // Names are split on "-", so a parsed session never carries a minus sign, and the -1
        // default holds no file back.
        int session = getInputData().getInt("launchCount", -1);
        int currentIndex = getInputData().getInt("recorderFileIndex", -1);
        // With no budget given, every pending file may be sent in one run.
        long budget = getInputData().getLong("max_upload_bytes", Long.MAX_VALUE);

        List<File> pending = new ArrayList<>(Arrays.asList(files));
        pending.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long sent = 0;
        try {
            for (File file : pending) {
                // name: country-date-session-slot-kind-version.txt
                String[] fields = file.getName().split("-");
                // Names with fewer than five fields, and empty files, are skipped and left in
                // place.
                if (fields.length < 5 || file.length() == 0) continue;
                // Fields are counted from the end, so extra dashes earlier in the name don't shift
                // them. A field that isn't a number throws and ends the run with retry.
                int fileSession = Integer.parseInt(fields[fields.length - 4]);
                int slot = Integer.parseInt(fields[fields.length - 3]);
                boolean buffered = fields[fields.length - 2].contains("buffered");
                // Example: in session 7 with current index 3, file slot 2 is sent, while slots 3
                // and 5 and any buffered file of session 7 stay; files of other sessions are all
                // sent.
                if (fileSession == session && (buffered || slot >= currentIndex)) continue;
                // The sent > 0 test lets the first file go even when it alone is larger than the
                // budget.
                if (sent > 0 && sent + file.length() > budget) break;
                String data = read(file);
                String request = params + "&fileName=" + URLEncoder.encode(file.getName(), "UTF-8")
                        + "&data=" + URLEncoder.encode(data, "UTF-8");
                String response = Utility.request(url, request, "POST", 30000, 60000);
                JSONObject json = new JSONObject(response);
                if (!"ok".equals(json.optString("response"))) return Result.retry();
                file.delete();
                // Counts the characters of the decoded text, not the file's bytes.
                sent += data.length();
                // Written after each file, so a later failure still keeps the time of the last
                // success.
                context.getSharedPreferences(Utility.DEFAULT_PREFS, Context.MODE_PRIVATE).edit()
                        .putString("recorder_lastUploadTime", "" + System.currentTimeMillis()).apply();
            }
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
    }

    public static String read(File file) throws Exception {
        // Reads the whole file into memory; its length is cast to int.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        int offset = 0;
        while (offset < bytes.length) {
            int read = in.read(bytes, offset, bytes.length - offset);
            // Stops early if the file shrank while being read, and only the bytes read are
            // decoded.
            if (read < 0) break;
            offset += read;
        }
        in.close();
        return new String(bytes, 0, offset, "UTF-8");
    }
}
