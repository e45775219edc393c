/*
 * Shows the history table in a ListView, newest entries first, and reloads it on every resume.
 * onResume starts As_get_data on the thread pool; onPreExecute shows a progress dialog,
 * doInBackground reads every row into a private list and numbers them, and onPostExecute copies
 * them into tarix_list and installs a new Tarix_adapter. The tugadi flag is set true at the start
 * of each load and cleared when the progress dialog is cancelled or back is pressed, and it
 * decides whether the loaded rows are shown. Touches pass through SwipeBackController first.
 */
package com.valmera.gold_valley_zavod.d;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;

import java.util.ArrayList;

public class Tarix_oyna extends AppCompatActivity {
    private SwipeBackController swipeBackController;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event))
            return true;

        return super.onTouchEvent(event);
    }
    //VIEWS
    ImageView btn_ortga;
    ListView gridView;
    //ARRAYS
    final ArrayList<Tarix_list> tarix_list = new ArrayList<>();
    Tarix_adapter adapter;
    /**
     * Read and written only in onPreExecute, onPostExecute, the cancel listener and onBackPressed,
     * all of which run on the main thread.
     */
    boolean tugadi = true;
    Context shu_context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarix_oyna);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        //VIEWS ID
        gridView = findViewById(R.id.listView);
        btn_ortga = findViewById(R.id.btn_ortga);
        //LISTERS
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //BACK
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared so that a load still running finishes its query but skips updating the list.
        tugadi = false;
    }
    //RESUME
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A fresh task is started on each resume, so returning from another screen repeats the
            // query.
            As_get_data get_data = new As_get_data(shu_context);
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    //ASYNC
    private class As_get_data extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        // Filled off the UI thread; copied into tarix_list in onPostExecute.
        final ArrayList<Tarix_list> rows = new ArrayList<>();
        As_get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Reset here so that a cancel during an earlier load does not suppress this one.
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумотлар юкланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Cursor cursor = null;
            try {
                // The query selects seven columns, and the cursor indexes below follow this order,
                // so changing one means changing the other.
                String sql = "SELECT Id, user_id, fio, bolim, jarayon, malumot, vaqti FROM " + Splash.tb_tarixi + " ORDER BY Id DESC";
                // The connection opened here is closed in finally through Mal_uzish, also when the
                // query throws.
                Splash.Mal_ulanish(context);
                cursor = Splash.sDBHPR.getData(sql);
                // A null or empty cursor leaves rows empty, and the list is then shown empty.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int tartib = 0;
                    do {

                        String Id = cursor.getString(0);

                        String user_id = cursor.getString(1);
                        String fio = cursor.getString(2);
                        String bolim = cursor.getString(3);
                        String jarayon = cursor.getString(4);
                        String mal = cursor.getString(5);
                        String vaqti = cursor.getString(6);
                        // Counts from 1 in query order, e.g. with three rows the newest gets "1"
                        // and the oldest "3".
                        tartib++;
                        rows.add(new Tarix_list(Id, vaqti, user_id, fio, bolim, jarayon, mal,  ""+tartib));
                    } while (cursor.moveToNext());
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            } finally {
                try {
                    if (cursor != null) cursor.close();
                    Splash.Mal_uzish();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            }
            // The return value is unused; the data travels in rows.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismissed before the tugadi check, so the dialog closes even when the result is
                // dropped.
                dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            if (tugadi) {
                try {
                    // Cleared and refilled so that repeated resumes replace the rows instead of
                    // appending; tarix_list stays the same object, and each new adapter's
                    // temp_array points at it.
                    tarix_list.clear();
                    tarix_list.addAll(rows);
                    // A new adapter is created on each load, so any filter applied to the previous
                    // adapter is dropped.
                    adapter = new Tarix_adapter(context, R.layout.item_tarix, tarix_list);
                    gridView.setAdapter(adapter);
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, context);
                }

            }
        }
    }



}
