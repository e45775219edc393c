/*
 * Laboratory hub screen that opens the volocheniya, pech, skinfast and expense screens of this
 * package and the shared history screen, while the back and lock icons close it. onCreate inflates
 * the layout, creates the swipe controller, shows the version string and attaches the click
 * listeners. Every listener either finishes the activity or starts exactly one other activity.
 * onResume refreshes the "fio" header from shared preferences and starts a Splash.Check_update
 * task each time the screen comes to the front. Touches are offered to the swipe controller before
 * default handling.
 */
package com.valmera.gold_valley_zavod.Laboratoriya;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.q_r_l_c;

public class LaborotoriyaPage extends AppCompatActivity {

    TextView txt_fio, txt_versiya;
    ImageView btn_lock, btn_tarix, btn_ortga;
    CardView btn_volocheniya, btn_pech, btn_skinfast, btn_rasxod, btn_mahsulot;
    /**
     * Created in onCreate. onTouchEvent uses it without a null check, so it must exist before the
     * first touch.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true when the controller consumes the event stops it from reaching the default
        // touch handling.
        if (swipeBackController.processEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laborotoriya_page);
        swipeBackController = new SwipeBackController(this);

        txt_versiya = findViewById(R.id.txt_versiya);
        // Formatted once per creation, e.g. "Versiya: 7.3" with the current value.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        btn_lock = findViewById(R.id.btn_lock);
        txt_fio = findViewById(R.id.txt_fio);
        btn_tarix = findViewById(R.id.btn_tarix);

        btn_rasxod = findViewById(R.id.btn_rasxod);
        btn_volocheniya = findViewById(R.id.btn_volocheniya);
        btn_pech = findViewById(R.id.btn_pech);
        btn_skinfast = findViewById(R.id.btn_skinfast);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);

        btn_ortga = findViewById(R.id.btn_ortga);

        // Both icons just finish this activity, so the previous screen in the task becomes visible
        // again.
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

        btn_volocheniya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP plus SINGLE_TOP reuses an instance already in the task by removing
                // what sits above it and delivering the intent to onNewIntent, so repeated taps do
                // not stack copies. The other navigation listeners use the same flags.
                Intent intent = new Intent(LaborotoriyaPage.this, LaboratoriyaVolocheniya.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_pech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LaborotoriyaPage.this, LaboratoriyaPech.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_skinfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LaborotoriyaPage.this, LaboratoriyaSkinfast.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_rasxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LaborotoriyaPage.this, LaborotoriyaYogQuyish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LaborotoriyaPage.this, Tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });


    }// oncreate tugadi

    @Override
    protected void onResume() {
        super.onResume();

        // Mode 0 is MODE_PRIVATE. Reading in onResume rather than onCreate shows a name stored
        // while another screen was open, and an absent "fio" key yields an empty header.
        SharedPreferences sp = getSharedPreferences(Splash.Shared_sozlama, 0);

        String fio = sp.getString("fio", "");
        txt_fio.setText(fio);
        // Starts a new check on every return to this screen, including returns from its own child
        // screens.
        new Splash.Check_update(this).execute(new String[0]);

    }
}
