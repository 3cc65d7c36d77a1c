package com.obravio.HezaroYekShab.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads one episode's audio. It takes a two-item list: the full URL, then the link as stored;
 * the file is saved as getFilesDir()/link, where mUtils.isFileExist and MusicService look for it.
 */
public class DownloadSoundTask extends AsyncTask<List<String>, Integer, Boolean> {

    public interface AsyncDLResponse {
        void processFinish();

        void processLoading(int percent);

        void processStart();
    }

    private final AsyncDLResponse response;
    private final Context context;

    public DownloadSoundTask(AsyncDLResponse response, Context context) {
        this.response = response;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        response.processStart();
    }

    @Override
    protected Boolean doInBackground(List<String>... lists) {
        File file = new File(context.getFilesDir(), lists[0].get(1));
        // Written aside first, so that a broken download never passes for a saved file.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(lists[0].get(0)).openConnection();
            int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[4096];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) publishProgress((int) (done * 100 / total));
                }
            }
            return part.renameTo(file);
        } catch (IOException e) {
            Log.e("analyze_download", "download failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        response.processLoading(values[0]);
    }

    /**
     * Finish is reported only for a saved file.
     */
    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) response.processFinish();
    }
}
