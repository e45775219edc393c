/*
 * Splash shows its layout, makes sure the local SQLite tables exist, and after 1.5 seconds
 * replaces itself with Parol_oyna. The class also holds static helpers that other screens can
 * call: a save confirmation dialog and a numeric keypad dialog, each of which starts an AsyncTask
 * it is given; error reporting that turns an exception into a notification through handler2;
 * opening and closing the shared database object sDBHPR; a network check; a one-line HTTP fetch;
 * and an update check task. The helpers share static state. edt_raqam_miqdori is written by
 * Show_bunker_dialog and read by Toldirish, error and spl_context are written by XATOLIK_YOZISH
 * and read by handler2, and sDBHPR is opened by Mal_ulanish and closed by Mal_uzish.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.gold_valley_zavod.d.Yangilash_oyna;
import com.valmera.gold_valley_zavod.m_s_y_q_l.c_i_c;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class Splash extends AppCompatActivity {

    /**
     * Shared by every static helper. Mal_ulanish always replaces it, while Mal_ulanish2 creates
     * one only when it is null, and Mal_uzish calls close() on it without clearing the reference.
     */
    public static s_d_b_h_p_r sDBHPR;//m_b d_higa malumot kiritish uchun yoki o'chirish

    /**
     * On API 21 and later the capacity property is read directly. Older devices compute level
     * divided by scale times 100, so level 45 with scale 50 gives 0.9, which returns 90, and the
     * int cast truncates 0.875 to 87.
     */
    public static int getBatteryPercentage(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            BatteryManager bm = (BatteryManager) context.getSystemService(BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        } else {

            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver registers nothing and returns the last sticky battery
            // broadcast, or null.
            Intent batteryStatus = context.registerReceiver(null, iFilter);

            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // The cast to double keeps the division from being integer division, which would turn
            // 45/50 into 0.
            double batteryPct = level / (double) scale;

            return (int) (batteryPct * 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        shu_context = this;

        c_r_t_t_b_l(shu_context);

        // The no-argument Handler binds to the looper of the calling thread, which in onCreate is
        // the main thread, so run() may start activities.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // CLEAR_TOP with SINGLE_TOP reuses an existing Parol_oyna in the task
                        // instead of stacking a second copy, and finish() removes the splash from
                        // the back stack.
                        Intent intent = new Intent(Splash.this, Parol_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        Splash.this.finish();
                    }
                },
                1500);
    }

    /**
     * Static, so it always points at the keypad field of the most recently opened
     * Show_bunker_dialog, and Toldirish appends to that field only.
     */
    public static TextView edt_raqam_miqdori;
    Context shu_context;

    /**
     * Shows section, name, process and HTML-formatted detail text for confirmation, and starts the
     * given task with no parameters when the user taps save. Close and back only dismiss. Any
     * failure while building the dialog is reported instead of thrown.
     */
    public static void Saqlash_dialog2(Context context, AsyncTask<String, String, String> a_sync, String bolim_b, String fio_b, String jarayon_b, String malumot_b) {

        try {

            final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requireNonNull turns a missing window into an exception inside the try, which is
            // then reported through XATOLIK_YOZISH.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_saqlash_sorov2);
            // Touching outside does not close the dialog, but the back key still does because the
            // dialog stays cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            TextView txt_bolim = dialog.findViewById(R.id.txt_bolim);
            TextView txt_fio = dialog.findViewById(R.id.txt_fio);
            TextView txt_jarayon = dialog.findViewById(R.id.txt_jarayon);
            TextView txt_malumot = dialog.findViewById(R.id.txt_malumot);
            TextView btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            TextView btn_close = dialog.findViewById(R.id.btn_close);

            // Lets long detail text scroll inside its own TextView instead of being cut off.
            txt_malumot.setMovementMethod(ScrollingMovementMethod.getInstance());

            txt_bolim.setText(bolim_b);
            txt_fio.setText(fio_b);
            txt_jarayon.setText(jarayon_b);

            // API 24 and later take the flags overload, which renders a div as a line break in
            // compact mode. Older versions only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_malumot.setText(Html.fromHtml(malumot_b, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_MODE_COMPACT));
            } else {
                txt_malumot.setText(Html.fromHtml(malumot_b));
            }

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // An AsyncTask instance runs once, so a second execute throws. Because
                        // dismiss comes after this line, that failure leaves the dialog open and
                        // is reported. The thread pool lets the task run alongside other tasks
                        // instead of queuing on the serial executor.
                        a_sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        dialog.dismiss();

                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, context);
                    }
                }
            });

            btn_ortga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception er) {
            XATOLIK_YOZISH(er, context);
        }
    }

    /**
     * Builds a keypad dialog for typing a name made of digits and at most one slash. OK hands the
     * text to the task as its first parameter, and the all-items text hands over "0" instead.
     * Assigning edt_raqam_miqdori here is what makes Toldirish work.
     */
    public static void Show_bunker_dialog(final Context context, final AsyncTask<String, String, String> a_sync) {

        final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_raqam);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

        edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
        TextView txt_barcha_bunker = dialog.findViewById(R.id.txt_barcha_vishelka);

        Button btn_1 = dialog.findViewById(R.id.btn_bir);
        Button btn_2 = dialog.findViewById(R.id.btn_ikki);
        Button btn_3 = dialog.findViewById(R.id.btn_uch);
        Button btn_4 = dialog.findViewById(R.id.btn_tort);
        Button btn_5 = dialog.findViewById(R.id.btn_besh);
        Button btn_6 = dialog.findViewById(R.id.btn_olti);
        Button btn_7 = dialog.findViewById(R.id.btn_yetti);
        Button btn_8 = dialog.findViewById(R.id.btn_sakkiz);
        Button btn_9 = dialog.findViewById(R.id.btn_toqqiz);
        Button btn_0 = dialog.findViewById(R.id.btn_nol);
        Button btn_x = dialog.findViewById(R.id.btn_delete);

        Button btn_ok = dialog.findViewById(R.id.btn_ok);

        Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);
        // The decimal-point key is relabelled so that it inserts a slash, and its listener below
        // appends "/".
        btn_nuqta.setText("/");

        // Makes the all-items shortcut visible. Tapping it bypasses the typed text.
        txt_barcha_bunker.setVisibility(View.VISIBLE);

        TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
        txt_oyna_nomi.setText("Вышелка номи");

        edt_raqam_miqdori.setText("");//eski qb_nomini o'chirish uchun

        btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("0", context);
            }
        });

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("1", context);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("2", context);
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("3", context);
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("4", context);
            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("5", context);
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("6", context);
            }
        });

        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("7", context);
            }
        });

        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("8", context);
            }
        });

        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toldirish("9", context);
            }
        });

        btn_nuqta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    String s_q = edt_raqam_miqdori.getText().toString();

                    // Only one slash is allowed. With "12/" already typed, a further tap is
                    // ignored, while "12" becomes "12/".
                    if (s_q.contains("/")) {
                        return;
                    }

                    // Uses the same space-removal and comma-to-dot normalisation as Toldirish so
                    // that the text stays in one format.
                    edt_raqam_miqdori.setText(String.format("%s%s", (edt_raqam_miqdori.getText()).toString(), "/").replace(" ", "").replace(",", "."));

                } catch (Exception e) {
                    XATOLIK_YOZISH(e, context);
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    String nomi = edt_raqam_miqdori.getText().toString();

                    // Anything shorter than two characters is rejected. "7" fails, while "7/" and
                    // "12" pass to the task.
                    if (nomi.equals("") || nomi.length() < 2) {
                        // Vibration and shake are in separate try blocks, so a device without
                        // vibration support still gets the shake and the snackbar.
                        try {

                            Vibrator v2 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            assert v2 != null;
                            if (v2.hasVibrator()) {
                                v2.vibrate(50);
                            }

                        } catch (Exception e) {
                            XATOLIK_YOZISH(e, context);
                        }

                        try {

                            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_anim);
                            edt_raqam_miqdori.startAnimation(shake);
                            Snackbar snackbar;
                            // The snackbar is anchored to the back button's view, which Snackbar
                            // uses to find a parent to show in.
                            snackbar = Snackbar.make(btn_ortga, "Илтимос Вышелка номини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();

                        } catch (Exception e) {
                            XATOLIK_YOZISH(e, context);
                        }

                        // Returning without dismissing keeps the dialog open so the user can keep
                        // typing.
                        return;
                    }

                    // The typed text becomes params[0] in the task's doInBackground. Dismiss
                    // follows execute, so a task that was already started leaves the dialog open.
                    a_sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nomi);
                    dialog.dismiss();

                } catch (Exception e) {
                    XATOLIK_YOZISH(e, context);
                }
            }
        });

        txt_barcha_bunker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends "0" as the parameter without checking the typed text, so the task receives
                // "0" for the all-items choice.
                a_sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
                dialog.dismiss();
            }
        });

        btn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    String miqdori_son = edt_raqam_miqdori.getText().toString();

                    // Backspace drops the last character, so "12/" becomes "12". Text of length
                    // one or zero becomes empty.
                    if (miqdori_son.length() > 1) {
                        edt_raqam_miqdori.setText(miqdori_son.substring(0, miqdori_son.length() - 1).replace(" ", "").replace(",", "."));
                    } else {
                        edt_raqam_miqdori.setText("");
                    }

                } catch (Exception e) {
                    XATOLIK_YOZISH(e, context);
                }
            }
        });

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Appends one digit to the keypad field, so "12" plus "3" gives "123". If no keypad has been
     * shown yet, the field is null and the resulting exception is reported rather than thrown.
     */
    public static void Toldirish(String raqam, Context cc) {

        try {
            final String eski = edt_raqam_miqdori.getText().toString();
            edt_raqam_miqdori.setText(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", "."));

        } catch (Exception e) {
            XATOLIK_YOZISH(e, cc);
        }
    }

    /**
     * Returns quietly on a null context, a missing window or no focused view. A context that is
     * not an Activity throws ClassCastException, which is caught and reported.
     */
    public static void hideKeyboard(Context mContext) {

        try {

            if (mContext == null) {
                return;
            }

            if (((Activity) mContext).getWindow() == null) {
                return;
            }

            if (((Activity) mContext).getWindow().getCurrentFocus() == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            XATOLIK_YOZISH(e, mContext);
        }
    }

    /**
     * Holds the latest exception for handler2. Each XATOLIK_YOZISH call overwrites it, together
     * with spl_context.
     */
    public static Exception error = null;
    public static Context spl_context = null;

    // Remembers the error and posts it to handler2, which shows it as a notification
    public static void XATOLIK_YOZISH(final Exception e, Context c) {

        // The stack trace still goes to the log even when no notification can be shown.
        e.printStackTrace();

        error = e;
        spl_context = c;

        // The empty message carries no data, so handleMessage reads error and spl_context when it
        // runs. If two reports arrive before it runs, both messages show the later one. The
        // message is handled on handler2's looper thread, not on this short-lived thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                handler2.sendEmptyMessage(0);
            }
        });

        t.start();
    }

    public static Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (error != null) {

                if (spl_context != null) {
                    try {

                        Notifikatsiya(spl_context, error.getStackTrace()[0].getFileName(), error.getStackTrace()[0].getLineNumber() + "", error.toString());

                    } catch (Exception ignored) {

                    }
                }
            }
        }
    };

    /**
     * On API 26 and later, a high-importance channel is created using the app_name string as its
     * id, name and description. Creating a channel with an existing id only updates it, so
     * repeated calls are harmless. Older versions build without a channel.
     */
    public static void Notifikatsiya(final Context conte, String fayl_nomi, String qator, String malumot) {

        {
            NotificationManager notificationManager = (NotificationManager) conte.getSystemService(NOTIFICATION_SERVICE);

            // The application context is used for the pre-channel builder, so the builder does not
            // keep the caller's context.
            Context context = conte.getApplicationContext();

            NotificationCompat.Builder notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String CHANNEL_ID = conte.getString(R.string.app_name);

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, conte.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(conte.getString(R.string.app_name));

                assert notificationManager != null;
                notificationManager.createNotificationChannel(channel);

                notification = new NotificationCompat.Builder(conte, CHANNEL_ID);

            } else {

                notification = new NotificationCompat.Builder(context);
            }

            // The title is the file name, the subtext is the line number, and BigTextStyle lets
            // the full message expand. Auto-cancel removes the notification on tap, and the null
            // content intent means the tap opens nothing. On API 26 and later, sound and vibration
            // come from the channel rather than from these setters.
            notification.setContentIntent(null)
                    .setLargeIcon(BitmapFactory.decodeResource(conte.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Хатолик бўлди!")
                    .setAutoCancel(true)
                    .setContentTitle(fayl_nomi)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(malumot))
                    .setContentIntent(null)
                    .setContentText(malumot)
                    .setCategory(NotificationCompat.CATEGORY_ERROR)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setSubText(qator)
                    .build();

            Notification notification1 = notification.build();

            // Math.random() is in [0,1), so the id falls between 0 and 999. Notifications with
            // different ids stack, and one with an equal id replaces the earlier notification.
            int notificationCode = (int) (Math.random() * 1000);

            assert notificationManager != null;
            notificationManager.notify(notificationCode, notification1);
        }
    }

    public static void Doc_saqlandi(String qaysi_doc) {
    }

    /**
     * Exceptions are swallowed, including the null case when Mal_ulanish failed to create the
     * object.
     */
    public static void Mal_uzish() {
        try {
            sDBHPR.close();
        } catch (Exception ignored) {

        }
    }

    /**
     * Database file name that Mal_ulanish and Mal_ulanish2 pass to the s_d_b_h_p_r constructor.
     */
    public static String data_name = "suv_mavis.sqlite";

    /**
     * Opens the database, runs CREATE TABLE IF NOT EXISTS for four tables, and then closes it.
     * Running on every launch keeps existing rows. Mal_uzish sits outside the try, so the close
     * happens even if a statement fails. Table names come from the static fields, so editing one
     * of those strings creates a new table rather than renaming the old one.
     */
    public static void c_r_t_t_b_l(Context context) {
        try {
            //Ma'lumotlarni uzatish uchun kerakli jadvallar ochilib olinadi

            Mal_ulanish(context);

            sDBHPR.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_operator + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, fio VARCHAR, parol VARCHAR, liniya_id VARCHAR)",
                    context
            );

            sDBHPR.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_tarixi + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, fio VARCHAR, bolim VARCHAR, jarayon VARCHAR, malumot VARCHAR, vaqti VARCHAR)",
                    context
            );

            sDBHPR.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_errors + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, malumot VARCHAR, vaqti VARCHAR)",
                    context
            );

            // Unlike the other three tables, this one has no Id column.
            sDBHPR.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_sozlama + " (ip VARCHAR, baza_name VARCHAR, login VARCHAR, parol VARCHAR)",
                    context
            );

        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }

        Mal_uzish();
    }

    public static String Shared_sozlama = "Sozlama";//sozlama

    /**
     * Keeps the Activity it is given. If the server reports a version different from
     * q_r_l_c.version, it opens Yangilash_oyna and finishes that Activity.
     */
    public static class Check_update extends AsyncTask<String, String, String> {

        Activity context;

        public Check_update(Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Without an active network, no request is made and the result is "no".
            if (Splash.i_s_o_n(context)) {

                try {
                    String g_r_F_f_h = Splash.tz_r() + q_r_l_c.get_version + q_r_l_c.p_s;

                    // Starting from "" means a failed fetch ends as "no". For example, a reply
                    // equal to the local version, or "no", "no_c", empty or null, all give "no",
                    // while any other string gives "ok".
                    String k_a_j = "";

                    try {

                        k_a_j = Splash.d_w_d_t(g_r_F_f_h);

                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, context);
                    }

                    // A different version on the server means an update is available
                    return (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no") && !k_a_j.equals("no_c") && !k_a_j.equals(q_r_l_c.version)) ? "ok" : "no";

                } catch (Exception e) {
                    XATOLIK_YOZISH(e, context);
                }
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread. doInBackground returns "ok" or "no" on every path, so
            // result is not null.
            if (result.equals("ok")) {

                Intent intent = new Intent(context, Yangilash_oyna.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                context.startActivity(intent);
                context.finish();
            }
        }
    }

    public static String Shared_vishelka_almashtirish = "ChangeVishelka";//sozlama

    /**
     * URL-encodes in UTF-8 for query strings, so "a b&c" becomes "a+b%26c".
     */
    public static String y_r_d(String s_r) throws UnsupportedEncodingException {
        return URLEncoder.encode(s_r, "UTF-8");
    }

    /**
     * Also stores the base address in the tz_r field. That field stays "" until this method is
     * first called.
     */
    public static String tz_r() {
        tz_r = "http://www.factory.example/app/";
        return "http://www.factory.example/app/";
    }

    public static String tb_sozlama = "sozlama";

    public static String sq_tb_malumotlar = "malumotlar";
    public static String sq_tb_javoblar = "javoblar";
    public static String sq_tb_savollar = "savollar";

    public static String tz_r = "";

    // Returns the first line of the server's response, "no" if there is none or no connection, null on a read error
    public static String d_w_d_t(String address) {

        Charset charset = null;
        try {
            charset = StandardCharsets.UTF_8;
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpURLConnection con = null;

        try {

            con = c_i_c.c_nl_s(address);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception from c_i_c.c_nl_s leaves con null, which also gives "no".
        if (con == null) {
            return "no";
        }

        BufferedReader reader = null;

        if (con != null) {
            try {

                InputStream inputStream = new BufferedInputStream(con.getInputStream());

                // Only the first line of the body is read, decoded as UTF-8.
                reader = new BufferedReader(new InputStreamReader(inputStream, charset));
                String response_g_t = reader.readLine();

                if (response_g_t != null) {
                    return response_g_t;
                } else {
                    return "no";
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (con != null) {
                    con.disconnect();
                }
            }
        }

        // Reached only when opening or reading the stream threw.
        return null;
    }

    public static String tb_errors = "xatolar";

    /**
     * Returns true only when an active network is connected or connecting. An exception is
     * reported and returns false.
     */
    public static boolean i_s_o_n(Context context) {

        try {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert cm != null;
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            // should check null because in airplane mode it will be null
            return (netInfo != null && netInfo.isConnectedOrConnecting());

        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }

        return false;
    }

    /**
     * Replaces whatever sDBHPR held with a new instance. Callers pair it with Mal_uzish, as
     * c_r_t_t_b_l does.
     */
    public static void Mal_ulanish(Context context) {
        try {

            sDBHPR = new s_d_b_h_p_r(context, data_name,
                    null, 1);
        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }

    }

    /**
     * Synchronized on the class, so concurrent callers receive the same lazily created instance.
     * It returns null only if construction throws.
     */
    public synchronized static s_d_b_h_p_r Mal_ulanish2(Context context) {
        try {

            if (sDBHPR == null) {
                sDBHPR = new s_d_b_h_p_r(context, data_name,
                        null, 1);
            }

            return sDBHPR;

        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }

        return null;
    }

    public static String tb_tarixi = "tarix";//tarixi

    public static String tb_operator = "operator";//operator

    /**
     * Null, empty or blank input gives 0. Otherwise all whitespace is removed and a comma becomes
     * a dot, so " 1 234,5 " parses as 1234.5. Unparseable text such as "abc" is reported and gives
     * 0.
     */
    public static double GetStringDouble(Context context, String miqdor) {

        if (miqdor == null) {
            return 0;
        }

        double miqdor_d = 0;

        try {

            if (!miqdor.trim().equals("")) {//bo'sh bo'lsa silfiniy 0 chiqadi

                miqdor_d = Double.parseDouble(miqdor.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
            }

        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }

        return miqdor_d;
    }

    /**
     * The same feedback as the keypad's validation, for any view and message: a 50 ms vibration, a
     * shake of the view, and a short snackbar. Each step has its own try block, so one failing
     * does not stop the others.
     */
    public static void ShowSnackbar(Context context, View btn_ortga, String s) {

        try {

            Vibrator v2 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            assert v2 != null;
            if (v2.hasVibrator()) {
                v2.vibrate(50);
            }

        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }

        try {

            // The shake runs on the passed view, which is also the snackbar's anchor for finding a
            // parent layout.
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_anim);
            btn_ortga.startAnimation(shake);
            Snackbar snackbar;
            snackbar = Snackbar.make(btn_ortga, s, Snackbar.LENGTH_SHORT);
            snackbar.show();

        } catch (Exception e) {
            XATOLIK_YOZISH(e, context);
        }
    }

    public static String sq_tb_operatorlar = "operatorlar";//operator

}
