/*
 * Hub screen whose four navigation controls each start one other activity, while the back and lock
 * icons close it. onCreate inflates the layout, creates the swipe controller, shows the version
 * from q_r_l_c and wires every click listener. Each time the screen returns to the foreground,
 * onResume reloads the saved "fio" value into the header and starts a Splash.Check_update task.
 * Touch events go to the swipe controller first, and only events it does not consume reach the
 * default handling.
 */
package com.valmera.gold_valley_zavod.Fosfat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valmera.gold_valley_zavod.Fosfat.mahsulot.Fosfat_mahsulot;
import com.valmera.gold_valley_zavod.Fosfat.ustanovka.Fosfat_ustanovka;
import com.valmera.gold_valley_zavod.Fosfat.yog_quyish.FosfatYogQuyish;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.q_r_l_c;

public class Fosfat_oyna extends AppCompatActivity {

    TextView txt_fio, txt_versiya;
    ImageView btn_lock, btn_tarix, btn_ortga;
    CardView btn_mahsulot, btn_ustanovka, btn_rasxod;
    /**
     * Set in onCreate. onTouchEvent uses it without a null check, so it must exist before any
     * touch arrives.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the controller reports the event as handled, returning true keeps it from the
        // activity's default touch handling.
        if (swipeBackController.processEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fosfat_oyna);
        swipeBackController = new SwipeBackController(this);

        txt_versiya = findViewById(R.id.txt_versiya);
        // Read once per creation, so a later change to the mutable version field shows only after
        // the activity is recreated.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        btn_lock = findViewById(R.id.btn_lock);
        txt_fio = findViewById(R.id.txt_fio);
        btn_tarix = findViewById(R.id.btn_tarix);

        btn_ustanovka = findViewById(R.id.btn_ustanovka);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        btn_rasxod = findViewById(R.id.btn_rasxod);

        btn_ortga = findViewById(R.id.btn_ortga);

        // Back and lock both just finish this activity, which uncovers whatever lies beneath it in
        // the task.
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
                // With CLEAR_TOP plus SINGLE_TOP, a target already in the task has the activities
                // above it removed and gets the intent through onNewIntent, instead of a second
                // copy being created. The other three buttons use the same flags.
                Intent intent = new Intent(Fosfat_oyna.this, Fosfat_mahsulot.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_ustanovka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fosfat_oyna.this, Fosfat_ustanovka.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_rasxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fosfat_oyna.this, FosfatYogQuyish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fosfat_oyna.this, Tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });


    }// oncreate tugadi

    @Override
    protected void onResume() {
        super.onResume();

        // Mode 0 is MODE_PRIVATE. Reading here rather than in onCreate picks up a name saved while
        // another screen was on top, and a missing "fio" entry leaves the header blank.
        SharedPreferences sp = getSharedPreferences(Splash.Shared_sozlama, 0);

        String fio = sp.getString("fio", "");
        txt_fio.setText(fio);
        // Runs on every resume, so returning from any child screen starts another check.
        new Splash.Check_update(this).execute(new String[0]);

    }



}
