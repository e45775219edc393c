/*
 * Serves as a menu screen: onCreate inflates the layout, shows the version from q_r_l_c.version
 * and wires three cards to open Qadoqlash_sim_qoyish, QadoqlashYogQuyish and Tarix_oyna, while the
 * back and lock icons both close the screen. onResume refreshes the value stored under "fio" and
 * starts an update check each time the screen comes back to the foreground. Touch events go first
 * to a SwipeBackController that onCreate builds, so it must exist before any touch arrives.
 */
package com.valmera.gold_valley_zavod.qadoqlash;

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

public class QadoqlashOyna extends AppCompatActivity {

    ImageView btn_ortga, btn_tarix;
    TextView txt_versiya, txt_fio;
    CardView btn_ustanovka, btn_rasxod, btn_mahsulot;
    ImageView btn_lock;
    /**
     * Built in onCreate and asked about every touch before the activity's normal touch handling
     * runs.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the controller reports that it consumed the event, returning true stops default
        // handling; otherwise the event falls through to the superclass.
        if (swipeBackController.processEvent(event) == true) {
            return true;
        }

        return super.onTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qadoqlash_oyna);

        swipeBackController = new SwipeBackController(this);

        txt_versiya = findViewById(R.id.txt_versiya);
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        btn_lock = findViewById(R.id.btn_lock);
        txt_fio = findViewById(R.id.txt_fio);

        btn_tarix = findViewById(R.id.btn_tarix);
        btn_rasxod = findViewById(R.id.btn_rasxod);
        btn_ustanovka = findViewById(R.id.btn_ustanovka);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);

        btn_ortga = findViewById(R.id.btn_ortga);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The lock icon behaves exactly like the back arrow here: it only finishes this activity.
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_ustanovka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three cards start their screens with the same flag value added to the
                // intent.
                Intent intent = new Intent(QadoqlashOyna.this, Qadoqlash_sim_qoyish.class).addFlags(603979776 );
                startActivity(intent);
            }
        });

        btn_rasxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QadoqlashOyna.this, QadoqlashYogQuyish.class).addFlags(603979776 );
                startActivity(intent);
            }
        });

        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QadoqlashOyna.this, Tarix_oyna.class).addFlags(603979776 );
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //FIO ni tekshirish
        SharedPreferences setting = this.getSharedPreferences(Splash.Shared_sozlama, 0);
        String fio = setting.getString("fio", "");
        txt_fio.setText(fio);

        //Update bormi ? Tekshirish
        Splash.Check_update check_update = new Splash.Check_update(this);
        check_update.execute();

    }


}
