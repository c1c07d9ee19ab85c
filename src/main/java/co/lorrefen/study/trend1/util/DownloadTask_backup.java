/*
 * Downloads a file in-process as soon as an instance is built. The constructor stores the URL and
 * name and starts the inner AsyncTask, which shows a ProgressDialog and streams the HTTP response
 * into a Study-Trend folder off the main thread. On success it posts a notification that offers
 * apps to open the file as a PDF. The outer fields downloadUrl, downloadFileName, outputFile and
 * progressDialog are the state the task's three stages share, and they are written and read in
 * that stage order.
 */
package co.lorrefen.study.trend1.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import co.lorrefen.study.trend1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask_backup {

    private static final String TAG = "DownloadTask";
    private ProgressDialog progressDialog;
    /**
     * Set by the constructor before the task starts, so doInBackground always sees the caller's
     * values.
     */
    private String downloadUrl = "", downloadFileName = "";
    /**
     * Written in doInBackground and read in onPostExecute to build the viewer URI.
     */
    File outputFile = null;
    Context context;

    public DownloadTask_backup(Context context, String downloadUrl, String downloadFileName) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.downloadFileName = downloadFileName;

        // Starting the task here means each instance downloads exactly once; there is no other way
        // to trigger it.
        new DownloadingTask().execute();

    }

    private class DownloadingTask extends AsyncTask<Void, Void, Boolean> {

        File apkStorage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading...");
            // The back key only dismisses the dialog; the download is not cancelled with it.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                URL url = new URL(downloadUrl);//Create Download URl
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();//Open Url Connection
                connection.setRequestMethod("GET");//Set Request Method to "GET" since we are grtting data
                connection.connect();//connect the URL Connection

                // Android 10 and later write to the app-specific external directory; earlier
                // releases use a Study-Trend folder at the top of shared storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    apkStorage = context.getExternalFilesDir("Study-Trend");
                    if (!apkStorage.exists()) {
                        // mkdirs also creates parents, while the pre-10 branch relies on mkdir,
                        // which needs the parent to exist.
                        apkStorage.mkdirs();
                    }

                    outputFile = new File(apkStorage, downloadFileName);

                    // if file is already created then it will not create the file
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }
                } else {
                    apkStorage = new File(Environment.getExternalStorageDirectory() + "/Study-Trend");
                    if (!apkStorage.exists()) {
                        apkStorage.mkdir();
                    }

                    outputFile = new File(apkStorage, downloadFileName);

                    // if file is already created then it will not create the file
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }
                }

                //Define InputStreams to read from the URLConnection.
                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = connection.getInputStream();

                byte[] buffer = new byte[1024];//Set buffer type
                int len1 = 0;//init length

                // Streams 1 KB at a time until read returns -1. HTTP error statuses surface as an
                // IOException from getInputStream and end in the false return.
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);//Write new file
                }

                //Close all connection after doing task
                fos.close();
                is.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                // Any I/O or URL failure yields false, which skips the notification in
                // onPostExecute.
                return false;
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Toast.makeText(context, result != null && result ? "Downloaded Successfully." : "Download Failed!", Toast.LENGTH_SHORT).show();

            // Treats a null result like failure, so the notification is built only for an explicit
            // true.
            if (result != null && result) {

                try {
                    Uri selectedUri;

                    // Android 7 and later need a content URI from the FileProvider named package
                    // plus .provider. Older releases can still pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        selectedUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);
                    } else {
                        selectedUri = Uri.fromFile(outputFile);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(selectedUri, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // The read grant lets whichever app is picked from the chooser open the
                    // content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // CANCEL_CURRENT drops any earlier pending intent with request code 0 and
                    // creates a fresh one, so only the newest notification's tap stays valid.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, Intent.createChooser(intent, "Open With..."), PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);//sending Icon Image
                    //set Style
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText("Check in your file manager under Study-Trend folder").setBigContentTitle("Download Completed").setSummaryText("Check in your file manager under Study-Trend folder"));
                    mBuilder.setAutoCancel(true).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(pendingIntent);
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist only from Android 8, so the channel is created
                    // and attached just there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel notificationChannel = new NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", importance);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                        if (mNotificationManager == null) {
                            throw new AssertionError();
                        }
                        mBuilder.setChannelId("10001");
                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }
                    if (mNotificationManager == null) {
                        throw new AssertionError();
                    }
                    // Posting under id 0 replaces any earlier completion notice from this class.
                    mNotificationManager.notify(0, mBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
