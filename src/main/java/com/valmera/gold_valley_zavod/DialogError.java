package com.valmera.gold_valley_zavod;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Objects;

/**
 * Warning dialog for a remainder that went below zero. summa is the amount (e.g. "-2.0 кг"),
 * tavsif the message. show() does not block, so callers carry on right after it. A tap on
 * btn_ok or anywhere on layout_bolingan closes it.
 */
public class DialogError extends Dialog {

    public DialogError(Context ctx, String summa, String tavsif) {
        super(ctx, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_error);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        TextView txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        TextView txt_izox = findViewById(R.id.txt_izox);
        View layout_bolingan = findViewById(R.id.layout_bolingan);
        View btn_ok = findViewById(R.id.btn_ok);

        txt_oyna_nomi.setText(tavsif);
        txt_izox.setText(summa);

        View.OnClickListener yopish = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        layout_bolingan.setOnClickListener(yopish);
        btn_ok.setOnClickListener(yopish);
    }
}
