/*
 * Downloads an update package over HTTP into the shared Download folder and then hands it to the
 * system package installer. A button click starts a DownloadNewVersion task. Its onPreExecute
 * shows a blocking progress dialog, and doInBackground streams the file to disk and then calls
 * installApk. onProgressUpdate turns the byte counts into a percentage, and onPostExecute closes
 * the dialog and shows a success or failure toast. The path field is shared by the download code
 * and installApk, so both use the same file, path plus q_r_l_c.app_nomi.
 */
package com.valmera.gold_valley_zavod.d;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;

import info.hoang8f.widget.FButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Yangilash_oyna extends AppCompatActivity {
    FButton btn_saqlash;
    Context mContext;
    /**
     * Built once when the activity is created; the download and installApk both join it with
     * q_r_l_c.app_nomi, so changing it moves both the saved file and the file offered for install.
     */
    String path= Environment.getExternalStorageDirectory() +  "/Download/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yangilash_oyna);

        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is made on each click because an AsyncTask instance can be executed
                // only once.
                new DownloadNewVersion().execute();
            }
        });

    }

    class DownloadNewVersion extends AsyncTask<String,Integer,Boolean> {
        Context context;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so context is already set
            // when the background code passes it to Splash.
            context = Yangilash_oyna.this;
            dialog=new ProgressDialog(Yangilash_oyna.this);
            // Back presses and outside taps cannot dismiss the dialog; onPostExecute is the only
            // place that closes it.
            dialog.setCancelable(false);
            dialog.setMessage("Юкланмоқда...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... p) {
            boolean flag = false;
            // When Splash.i_s_o_n returns false nothing is fetched and flag stays false, so the
            // failure toast is shown.
            if (Splash.i_s_o_n(context)) {
                try {
                    String url = Splash.tz_r() + q_r_l_c.app_url + q_r_l_c.app_nomi;
                    try {
                        URL downloadUrl = new URL(url);
                        HttpURLConnection httpConn = (HttpURLConnection) downloadUrl.openConnection();
                        httpConn.setRequestMethod("GET");
                        httpConn.setConnectTimeout(45000); //set timeout to 45 seconds
                        httpConn.setReadTimeout(45000);
                        httpConn.setUseCaches(false);
                        httpConn.setAllowUserInteraction(false);
                        httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                        httpConn.connect();

                        // getContentLength returns -1 when the server sends no length; then no
                        // progress is published and the dialog stays indeterminate.
                        int fileSize = httpConn.getContentLength();

                        File directory = new File(path);
                        directory.mkdirs();
                        File outputFile = new File(directory, q_r_l_c.app_nomi);
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }

                        byte[] buffer = new byte[1024];
                        int bufferLength; // used to store bytes read from input stream

                        // Kept as a double so total * 100 cannot overflow: as an int, 30,000,000
                        // bytes times 100 would be 3,000,000,000, above Integer.MAX_VALUE.
                        // Example: 512,000 of 1,024,000 bytes gives 50.
                        double total = 0; //current total of downloaded bytes
                        // Try-with-resources closes the input stream and the file before the
                        // finally block disconnects.
                        try (InputStream is = httpConn.getInputStream();
                             FileOutputStream fos = new FileOutputStream(outputFile)) {
                            while ((bufferLength = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, bufferLength);
                                total += bufferLength;
                                if (fileSize > 0) {
                                    publishProgress((int) (total * 100 / fileSize));
                                }
                            }
                        } finally {
                            httpConn.disconnect();
                        }
                        flag = true;

                        // Runs on the background thread after the file is closed. If installApk
                        // throws, the catch below resets flag to false, so the failure toast
                        // appears even though the file is on disk.
                        installApk();
                    } catch (final Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                        flag = false;
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first update switches the dialog from a spinner to a 0 to 100 bar.
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setProgress(values[0]);
            // From 99 percent on, the message switches to the finishing text and no longer shows a
            // percentage.
            if (values[0] >= 99) {
                dialog.setMessage("Якунланмоқда...");
            } else {
                dialog.setMessage("Юкланмоқда... " + values[0] + "%");
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (aBoolean){
                Toast.makeText(getApplicationContext(), "Муваффаққиятли юкланди", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getApplicationContext(), "Юклашда хатолик бўлди", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Points an ACTION_VIEW intent at the downloaded file with the package-archive MIME type and
     * starts it. Any failure is printed and rethrown as a RuntimeException to the caller in
     * doInBackground.
     */
    private void installApk() {
        mContext = this;
        try {
            File file = new File(path + q_r_l_c.app_nomi);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri downloaded_apk = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                    intent.setDataAndType(downloaded_apk, "application/vnd.android.package-archive");
                    // Each activity that can handle the intent is granted read and write access to
                    // the content URI.
                    List<ResolveInfo> resInfoList=mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        mContext.grantUriPermission(resolveInfo.activityInfo.packageName, downloaded_apk, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // setFlags replaces any earlier flags, so the grant flags and NEW_TASK are all
                    // set here at once.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
