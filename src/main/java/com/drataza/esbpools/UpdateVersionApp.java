/*
 * Downloads a file and hands it to the installer in three stages. onPreExecute builds or reuses a
 * horizontal progress dialog that can't be cancelled. doInBackground streams the url into the
 * app's external files, naming the file after the url's last path segment, and publishes a
 * percentage. onPostExecute dismisses the dialog, then either shows a failure message or starts
 * the installer on a FileProvider Uri.
 */
package com.drataza.esbpools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.drataza.core.MiddleWare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's .apk from the url it is executed with into the app's external files,
 * showing the progress, then asks the system to install it.
 */
public class UpdateVersionApp extends AsyncTask<String, Integer, File> {
    private final Activity activity;
    private final Context context;
    /**
     * Either passed in or created in onPreExecute.
     */
    private ProgressDialog progress;
    private final String title, text;

    public UpdateVersionApp(Activity activity, Context context, ProgressDialog progress, String title, String text) {
        this.activity = activity;
        this.context = context;
        this.progress = progress;
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onPreExecute() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(activity);
            }
            progress.setTitle(title);
            progress.setMessage(text);
            progress.setIcon(R.mipmap.ic_launcher);
            progress.setCancelable(false);
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(100);
            progress.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected File doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200 gives null and so the failure message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // -1 when the server sends no length, and then no progress is published.
            int length = connection.getContentLength();
            // A file with the same name is overwritten, since FileOutputStream truncates by
            // default.
            File apk = new File(context.getExternalFilesDir(null), Uri.parse(urls[0]).getLastPathSegment());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int total = 0, count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                if (length > 0) {
                    // For example, 3,000,000 of 6,000,000 bytes gives 50.
                    publishProgress(total * 100 / length);
                }
            }
            out.close();
            in.close();
            return apk;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, the early return included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            progress.setProgress(values[0]);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        try {
            // Dismissed before either outcome.
            progress.dismiss();
        } catch (Exception e) {
        }
        try {
            if (apk == null) {
                MiddleWare.GetInstance().showMessage(activity, "The new version could not be downloaded", activity.getString(R.string.ok), 0, 1);
                return;
            }
            // A file Uri is refused from target 24 on, so the .apk goes out through the FileProvider.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content Uri, and NEW_TASK lets it start
            // as a separate task.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(install);
        } catch (Exception e) {
        }
    }
}
