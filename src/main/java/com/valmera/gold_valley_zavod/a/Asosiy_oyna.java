/*
 * Serves as the main hub: eight cards and an about icon each open another screen, and the lock
 * icon finishes the activity. On every resume it reloads the user id and name from the
 * Splash.Shared_sozlama preferences, shows the name, and starts a new Splash.Check_update. It then
 * reads the battery level through Splash.getBatteryPercentage. At 20 percent or lower it sets four
 * audio streams to one volume index, vibrates, and shows a Snackbar asking the user to charge the
 * device. Exceptions in this resume work are handed to Splash.XATOLIK_YOZISH instead of
 * propagating.
 */
package com.valmera.gold_valley_zavod.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.Fosfat.Fosfat_oyna;
import com.valmera.gold_valley_zavod.Laboratoriya.LaborotoriyaPage;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Skinfast.SkinfastOyna;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.d.Dastur_haqida;
import com.valmera.gold_valley_zavod.galvanika.Galvanika_oyna;
import com.valmera.gold_valley_zavod.pech.Pech_oyna;
import com.valmera.gold_valley_zavod.qadoqlash.QadoqlashOyna;
import com.valmera.gold_valley_zavod.volocheniya.Volocheniya_oyna;

public class Asosiy_oyna extends AppCompatActivity {

    ImageView btn_lock;
    ImageView btn_about;
    TextView txt_versiya;
    TextView txt_fio;
    CardView btn_volocheniya;
    CardView btn_pech;
    CardView btn_fosfat;
    CardView btn_galvanika;
    CardView btn_skinfast;
    CardView btn_laboratoriya;
    CardView btn_qadoqlash;
    CardView btn_vxodnoy_control;
    /**
     * Holds this activity for the anonymous click listeners, where `this` means the listener and
     * cannot serve as the Intent's Context.
     */
    Activity shu_context;
    private SwipeBackController swipeBackController;

    /**
     * These stay empty until onResume fills them from preferences. The id is stored here, but only
     * the name is shown.
     */
    String user_id = "";
    String user_fio = "";


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures the SwipeBackController consumes stop here. All other events get the activity's
        // default handling.
        if(swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asosiy_oyna);
        shu_context = this;

        btn_lock = findViewById(R.id.btn_lock);
        btn_about = findViewById(R.id.btn_about);
        btn_volocheniya = findViewById(R.id.btn_volocheniya);
        btn_pech = findViewById(R.id.btn_pech);
        btn_fosfat = findViewById(R.id.btn_fosfat);
        btn_galvanika = findViewById(R.id.btn_galvanika);
        btn_skinfast = findViewById(R.id.btn_skinfast);
        btn_laboratoriya = findViewById(R.id.btn_laboratoriya);
        btn_qadoqlash = findViewById(R.id.btn_qadoqlash);
        btn_vxodnoy_control = findViewById(R.id.btn_vxodnoy_control);
        txt_fio = findViewById(R.id.txt_fio);
        // onTouchEvent dereferences this controller, so it must be set in onCreate before any
        // touch arrives.
        swipeBackController = new SwipeBackController(this);

        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_versiya = findViewById(R.id.txt_versiya);
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        btn_volocheniya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the back
                // stack, closing the screens above it, so repeated taps do not stack copies. Every
                // card below uses the same flags.
                final Intent intent1 = new Intent(shu_context, Volocheniya_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_vxodnoy_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VxodnoyControl has no import, so it resolves from this package.
                final Intent intent1 = new Intent(shu_context, VxodnoyControl.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_pech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(shu_context, Pech_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_fosfat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(shu_context, Fosfat_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_galvanika.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(shu_context, Galvanika_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_skinfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(shu_context, SkinfastOyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_laboratoriya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(shu_context, LaborotoriyaPage.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_qadoqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(shu_context, QadoqlashOyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(shu_context, Dastur_haqida.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Both keys default to "", so a missing entry leaves the name label blank instead of
            // failing.
            SharedPreferences setting = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);

            user_id = setting.getString("id", "");
            user_fio = setting.getString("fio", "");

            txt_fio.setText(user_fio);
            new Splash.Check_update(shu_context).execute();
            // The check is inclusive: a level of 20 triggers the warning, and 21 does not.
            int level = Splash.getBatteryPercentage(shu_context);
            if(level <= 20) {
                AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                // The same index, 15, goes to all four streams. Flags 0 means no volume panel is
                // shown while they change.
                int valuess = 15;
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC,valuess,0);
                mgr.setStreamVolume(AudioManager.STREAM_ALARM,valuess,0);
                mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,valuess,0);
                mgr.setStreamVolume(AudioManager.STREAM_SYSTEM,valuess,0);
                // This separate try lets a vibration failure be reported while the Snackbar below
                // still appears.
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator == null) {
                        throw new AssertionError();
                    }
                    if (vibrator.hasVibrator()) {
                        // The hasVibrator check skips devices without a motor. The argument is in
                        // milliseconds, so it vibrates for one second.
                        vibrator.vibrate(1000);
                    }
                } catch (final Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                // Snackbar finds a parent layout by walking up from btn_about. The Cyrillic text
                // asks the user to plug the device into a charger.
                Snackbar snackbar1 = Snackbar.make(btn_about, "Илтимос қурилмани зарядкага уланг!", Snackbar.LENGTH_LONG);
                snackbar1.show();
            }
        } catch (Exception er){
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }
}
