/*
 * Checks a remote update description and downloads the new APK, reporting everything through one
 * UpdateListener. checkForUpdate either reports a download that has already finished, or starts a
 * single background UpdateTask. That task fetches text from getUpdateUrl, parses it into
 * updateInfo and reports a result code on the main thread. startDownload then passes updateInfo's
 * APK link to the Downloader, whose callbacks are forwarded to the listener. Set the listener
 * before calling checkForUpdate, because without one no check starts.
 */
package ir.melnovio.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import ir.melnovio.model.UpdateModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker {

    private UpdateListener listener;
    private Context context;
    private UpdateModel updateInfo;
    private Downloader downloader;
    private UpdateTask checkTask;

    /**
     * The Downloader is created once here and reused for every later download and cancel.
     */
    public UpdateChecker(Context context) {
        this.context = context;
        initDownloader();
    }

    /**
     * Returns the versionName, or an empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends a GET with the system http.agent as the User-Agent and joins the response lines with
     * no newlines between them. For an error status, HttpURLConnection's getInputStream throws
     * IOException.
     */
    private String fetchUrl(String url) throws IOException {
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("GET");
        con.setRequestProperty("User-Agent", System.getProperty("http.agent"));
        con.getResponseCode();

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuilder sb = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            sb.append(inputLine);
        }
        in.close();

        return sb.toString();
    }

    private void initDownloader() {
        downloader = new Downloader();
        // Forwards Downloader events to the listener. The listener is checked on each event
        // because it may be set or replaced after this is wired. Cancellation is not forwarded.
        downloader.setListener(new Downloader.DownloadListener() {
            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onBytesDownloaded(long totalBytes) {
                if (listener != null) {
                    listener.onTotalBytes(totalBytes);
                }
            }

            @Override
            public void onComplete(File downloadedFile, boolean fullDownload) {
                if (listener != null) {
                    listener.onDownloaded(downloadedFile);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    // Operation code 3 marks a failed download, while UpdateTask uses 2 for a
                    // failed check.
                    listener.onError(3, isUpdateNeeded());
                }
            }

            @Override
            public void onCanceled(String msg) {

            }
        });
    }

    /**
     * True only when update info was loaded and the installed version code is below the minimum;
     * for example, installed 40 with minimum 42 gives true.
     */
    private boolean isUpdateNeeded() {
        return updateInfo != null && getVersionCode() < updateInfo.getMinVersionCode();
    }

    /**
     * If the Downloader already holds a finished file, the listener is told the update is ready
     * without any network request. Otherwise a new task starts only when a listener is set and no
     * task is running; checkTask is cleared in onPostExecute.
     */
    public void checkForUpdate() {
        if (downloader.isDownloaded() && listener != null) {
            listener.onReadyToInstall(updateInfo, isUpdateNeeded(), downloader.getProgress());
        } else {
            if (listener != null && checkTask == null) {
                checkTask = new UpdateTask();
                checkTask.execute();
            }
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Saves the do-not-show version only when force is true and update info has been loaded;
     * otherwise it does nothing.
     */
    public void installUpdate(boolean force) {
        if (force && updateInfo != null) {
            updateInfo.saveDoNotShowVersion(context);
        }
    }

    /**
     * Does nothing until a check has loaded update info.
     */
    public void startDownload() {
        if (updateInfo != null) {
            downloader.download(updateInfo.getApkLink());
        }
    }

    public void cancelDownload() {
        downloader.cancel();
    }

    /**
     * Returns 0 when the package lookup fails, and then any positive minimum version code makes
     * isUpdateNeeded true.
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getVersionName() {
        return getVersionName(context);
    }

    /**
     * Protected, so a subclass can supply the address that UpdateTask fetches.
     */
    protected String getUpdateUrl() {
        return "";
    }

    public interface UpdateListener {
        public void onUpdateAvailable(UpdateModel updateInfo);

        public void onUpdateInfo(UpdateModel updateInfo);

        public void onUpToDate();

        public void onProgress(float progress);

        public void onTotalBytes(long totalBytes);

        public void onDownloaded(File downloadedFile);

        public void onReadyToInstall(UpdateModel updateInfo, boolean isUpdateNeeded, float progress);

        public void onError(int operation, boolean isUpdateNeeded);

        public void onUpdateRequired(UpdateModel updateInfo);
    }

    /**
     * Result codes handled in onPostExecute: 0 means a newer version exists, 1 means the reply
     * could not be parsed, 2 means an exception was thrown, and 3 means the app is up to date.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Integer> {
        private Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                String version = fetchUrl(getUpdateUrl());
                if (version != null) {
                    updateInfo = UpdateModel.fromJson(version);

                    if (updateInfo != null) {
                        if (listener != null) {
                            // told on the main thread, through onProgressUpdate
                            publishProgress();
                        }

                        // Both checks return 0; whether the update is required or only available
                        // is decided later by notifyListener through isUpdateNeeded. For example,
                        // installed 40 with minimum 38 and latest 45 gives 0, and then
                        // onUpdateAvailable is called.
                        if (updateInfo.getMinVersionCode() > getVersionCode()) {
                            return 0;
                        }

                        if (updateInfo.getLastVersionCode() > getVersionCode()) {
                            return 0;
                        }
                        return 3;
                    } else {
                        return 1;
                    }
                }
            } catch (Exception e) {
                Log.e("***", "******* Check for Update error");
                error = e;
                return 2;
            }
            checkTask = null;
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the main thread with the freshly parsed info, before onPostExecute reports
            // the result code.
            listener.onUpdateInfo(updateInfo);
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case 0:
                    notifyListener();
                    break;
                case 1:
                case 2:
                    // Codes 1 and 2 are both reported as operation 2.
                    listener.onError(2, isUpdateNeeded()); //Cannot download version
                    break;
                case 3:
                    listener.onUpToDate();
                    break;
            }
            // Clearing the task lets the next checkForUpdate start a new one.
            checkTask = null;
        }

        private void notifyListener() {
            if (isUpdateNeeded()) {
                listener.onUpdateRequired(updateInfo);
            } else {
                listener.onUpdateAvailable(updateInfo);
            }
        }
    }
}
