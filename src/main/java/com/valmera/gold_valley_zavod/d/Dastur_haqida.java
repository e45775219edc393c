/*
 * Shows an about screen whose label carries the version string from q_r_l_c and whose back image
 * closes the activity. Each touch goes to a SwipeBackController first, and only events it does not
 * consume reach the default handling.
 */
package com.valmera.gold_valley_zavod.d;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.q_r_l_c;

public class Dastur_haqida extends AppCompatActivity {
    private SwipeBackController swipeBackController;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // swipeBackController is created in onCreate, so this relies on onCreate having run before
        // any touch arrives; a true result means the swipe logic consumed the event.
        if (swipeBackController.processEvent(event))
            return true;

        return super.onTouchEvent(event);
    }
    //VIEWS
    ImageView  btn_ortga;
    TextView txt_versiya;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dastur_haqida);
        swipeBackController = new SwipeBackController(this);
        //VIEWS ID
        btn_ortga = findViewById(R.id.btn_ortga);
        txt_versiya = findViewById(R.id.txt_versiya);
        // Fills the label from the static version field of q_r_l_c, so it shows whatever that
        // field holds when the screen opens.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        //LISTERS
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
