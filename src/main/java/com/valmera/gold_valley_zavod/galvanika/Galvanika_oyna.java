/*
 * Menu screen that shows the app version and the stored user name and opens further screens. Every
 * touch goes first to a SwipeBackController created in onCreate, and only events it does not
 * consume reach the default handler. The cards open Galvanika_mahsulot, Galvanika_ustanovka and
 * GalvanikaYogQuyish, and the history icon opens Tarix_oyna. The back and lock icons both just
 * finish this activity. onResume reloads the name from shared preferences and starts
 * Splash.Check_update each time the screen returns to the foreground.
 */
package com.valmera.gold_valley_zavod.galvanika;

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
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.galvanika.mahsulot.Galvanika_mahsulot;
import com.valmera.gold_valley_zavod.galvanika.ustanovka.Galvanika_ustanovka;
import com.valmera.gold_valley_zavod.galvanika.yog_quyish.GalvanikaYogQuyish;

public class Galvanika_oyna extends AppCompatActivity {
    TextView txt_fio,txt_versiya;
    ImageView btn_lock,btn_tarix,btn_ortga;
    CardView btn_rasxod,btn_ustanovka,btn_mahsulot;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // swipeBackController is assigned in onCreate, which runs before any touch is delivered; a
        // true result means the swipe consumed the event and default handling is skipped.
        if(swipeBackController.processEvent(event) == true){
            return true;
        }

        return super.onTouchEvent(event);
    }
    private SwipeBackController swipeBackController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galvanika_oyna);
        swipeBackController = new SwipeBackController(this);

        txt_versiya = findViewById(R.id.txt_versiya);
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        btn_lock = findViewById(R.id.btn_lock);
        txt_fio = findViewById(R.id.txt_fio); // Kimligini chiqarish
        btn_tarix = findViewById(R.id.btn_tarix); // Tarixni chiqarish

        btn_rasxod = findViewById(R.id.btn_rasxod); // Yog quyishni boshqarish
        btn_ustanovka = findViewById(R.id.btn_ustanovka); // Ustanovka
        btn_mahsulot = findViewById(R.id.btn_mahsulot); // Mahsulot


        btn_ortga = findViewById(R.id.btn_ortga);
        // Back and lock both only finish, returning to whatever activity lies below in the task.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With CLEAR_TOP and SINGLE_TOP, if the target already exists in the task, the
                // activities above it are removed and that instance gets the intent instead of a
                // new copy. The other cards and the history icon use the same flags.
                Intent intent = new Intent(Galvanika_oyna.this, Galvanika_mahsulot.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_ustanovka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Galvanika_oyna.this, Galvanika_ustanovka.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_rasxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Galvanika_oyna.this, GalvanikaYogQuyish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Galvanika_oyna.this, Tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read in onResume, not onCreate, so a name changed on another screen shows when returning
        // here; an empty string is shown when none is stored.
        SharedPreferences shared_sozlama = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        String fio = shared_sozlama.getString("fio","");
        txt_fio.setText(fio);

        // A new Check_update is created and executed on every resume, so the check repeats each
        // time this screen comes back to the front.
        new Splash.Check_update(Galvanika_oyna.this).execute();
    }
}
