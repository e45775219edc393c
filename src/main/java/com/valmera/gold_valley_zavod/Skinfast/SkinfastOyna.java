/*
 * Shows a menu screen with the app version and the signed-in user's name, and each card tap opens
 * another screen. Touch events go first to a SwipeBackController, and only events it does not
 * consume reach the default handling. The name is read from the Splash.Shared_sozlama preferences
 * on every resume, and a new Splash.Check_update is started each time, so a name stored while the
 * user was elsewhere appears when they come back. The back and lock icons both just finish this
 * activity.
 */
package com.valmera.gold_valley_zavod.Skinfast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Skinfast.mahsulot.Skinfast_mahsulot;
import com.valmera.gold_valley_zavod.Skinfast.ustanovka.Skinfast_ustanovka;
import com.valmera.gold_valley_zavod.Skinfast.yog_quyish.SkinfastYogQuyish;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;

public class SkinfastOyna extends AppCompatActivity {
    TextView txt_versiya;
    CardView btn_mahsulot, btn_rasxod, btn_qaytarish, btn_ustanovka;
    TextView txt_fio;
    ImageView btn_ortga;
    ImageView btn_lock;
    ImageView btn_tarix;
    private SwipeBackController swipeBackController;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // swipeBackController is created in onCreate, so it exists before any touch event reaches
        // this method.
        if(swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skinfast_oyna);

        swipeBackController = new SwipeBackController(this);

        txt_versiya = findViewById(R.id.txt_versiya);
        // The version value is shown after the fixed "Versiya: " prefix.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        btn_lock = findViewById(R.id.btn_lock);
        txt_fio = findViewById(R.id.txt_fio);
        btn_tarix = findViewById(R.id.btn_tarix);
        btn_qaytarish = findViewById(R.id.btn_qaytarish);
        btn_ustanovka = findViewById(R.id.btn_ustanovka);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        btn_rasxod = findViewById(R.id.btn_rasxod);
        btn_ortga = findViewById(R.id.btn_ortga);

        // The back and lock buttons do the same thing: close this screen and return to whatever
        // started it.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CLEAR_TOP and SINGLE_TOP, if the target screen is already in the back
                // stack, the screens above it are closed and that instance gets the intent through
                // onNewIntent. Repeated taps therefore do not stack copies. The other cards below
                // use the same flags.
                final Intent intent1 = new Intent(SkinfastOyna.this, Skinfast_mahsulot.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });

        btn_ustanovka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(SkinfastOyna.this, Skinfast_ustanovka.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_rasxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(SkinfastOyna.this, SkinfastYogQuyish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_qaytarish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SkinfastSimQaytarish has no import, so it resolves from this same package.
                final Intent intent1 = new Intent(SkinfastOyna.this, SkinfastSimQaytarish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent1 = new Intent(SkinfastOyna.this, Tarix_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When no "fio" entry is stored, the default empty string leaves the name label blank.
        SharedPreferences setting = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
        String fio = setting.getString("fio", "");
        txt_fio.setText(fio);
        // A new Check_update object is built and executed on each resume.
        new Splash.Check_update(SkinfastOyna.this).execute();
    }
}
