/*
 * Shows a menu screen that opens one of several related screens through tiles and the history
 * icon, and closes through the back or lock icon. onCreate binds the views and attaches all click
 * handlers once. onResume refreshes the worker name from shared preferences and starts an update
 * check each time the screen returns to the front. Touch events go to SwipeBackController before
 * the normal handling, so a swipe gesture can close the screen. The replacement tile also writes a
 * stage value to shared preferences before it opens its screen.
 */
package com.valmera.gold_valley_zavod.volocheniya;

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
import com.valmera.gold_valley_zavod.Vishelka_almashtirish.Vishelka_almashtirish_oyna;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.volocheniya.mahsulot.Volocheniya_mahsulot;
import com.valmera.gold_valley_zavod.volocheniya.sim_qaytarish.VolocheniyaSimQaytarish;
import com.valmera.gold_valley_zavod.volocheniya.ustanovka.Volocheniya_ustanovka;
import com.valmera.gold_valley_zavod.volocheniya.yog_quyish.VolocheniyaYogQuyish;

public class Volocheniya_oyna extends AppCompatActivity {
     //Button
     ImageView btn_tarix,btn_ortga,btn_lock;
     CardView btn_rasxod,btn_qaytarish,btn_vishelka_alishtirish,btn_mahsulot,btn_ustanovka;
     //TextView
     TextView txt_versiya,txt_fio;
     //SwipeBack
     private SwipeBackController swipeBackController;

     @Override
     public boolean onTouchEvent(MotionEvent event) {
          // The swipe controller gets the first chance at every touch; when it consumes the event,
          // the default activity handling is skipped entirely.
          if (swipeBackController.processEvent(event)) {
               return true;
          }
          return super.onTouchEvent(event);
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_volocheniya_oyna);

          // Created first in onCreate, so it exists before the layout can deliver any touch to
          // onTouchEvent.
          swipeBackController=new SwipeBackController(this);
          txt_versiya=findViewById(R.id.txt_versiya);
          // Produces a label such as "Versiya: 1.2" from the shared version value; the text is set
          // once per creation, not on resume.
          txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));



          btn_lock=findViewById(R.id.btn_lock);
          txt_fio=findViewById(R.id.txt_fio);
          btn_tarix=findViewById(R.id.btn_tarix);

          btn_rasxod=findViewById(R.id.btn_rasxod);

          btn_vishelka_alishtirish=findViewById(R.id.btn_vishelka_alishtirish);
          btn_ustanovka=findViewById(R.id.btn_ustanovka);
          btn_mahsulot=findViewById(R.id.btn_mahsulot);
          btn_qaytarish=findViewById(R.id.btn_qaytarish);
          btn_ortga=findViewById(R.id.btn_ortga);
          // The back and lock icons both just finish this activity, returning to whatever screen
          // is below it in the task.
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
                    // CLEAR_TOP with SINGLE_TOP means that if this screen is already in the task,
                    // every activity above it is closed and the existing instance is reused
                    // instead of stacking a duplicate; each tile below uses the same pair.
                    Intent intent=new Intent(Volocheniya_oyna.this,Volocheniya_mahsulot.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
               }
          });

          btn_ustanovka.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    Intent intent=new Intent(Volocheniya_oyna.this,Volocheniya_ustanovka.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
               }
          });

          btn_rasxod.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent=new Intent(Volocheniya_oyna.this,VolocheniyaYogQuyish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
               }
          });

          btn_qaytarish.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    Intent intent=new Intent(Volocheniya_oyna.this,VolocheniyaSimQaytarish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(intent);
               }
          });
          btn_vishelka_alishtirish.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // The stage is reset to "1" each time this tile is tapped, so the replacement
                    // screen opens from its first step rather than from a saved later stage.
                    SharedPreferences sharedPreferences=getSharedPreferences(Splash.Shared_vishelka_almashtirish,MODE_PRIVATE);
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString("etap","1");
                    // commit() writes synchronously and returns only after the write finishes, so
                    // the value is stored before startActivity runs; apply() would write in the
                    // background.
                    editor.commit();
                    Intent intent=new Intent(Volocheniya_oyna.this,Vishelka_almashtirish_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
               }
          });
          btn_tarix.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    Intent intent=new Intent(Volocheniya_oyna.this,Tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
               }
          });
     }

     @Override
     protected void onResume() {
          super.onResume();
          SharedPreferences sharedPreferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
          // Read on every resume rather than once in onCreate, so a name changed on another screen
          // appears when the user comes back; when no name is stored, the label shows an empty
          // string.
          String fio=sharedPreferences.getString("fio", "");
          txt_fio.setText(fio);

          // A new Check_update object is built for each call and executed, so the check runs again
          // on every return to this screen, not only on first launch.
          new Splash.Check_update(Volocheniya_oyna.this).execute();
     }
}
