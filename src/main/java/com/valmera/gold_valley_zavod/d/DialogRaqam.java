/*
 * Builds and shows a numeric keypad dialog seeded with the text of a given TextView. Digit buttons
 * append through Toldirish, the point button adds a single decimal point, and delete drops the
 * last character; digit and delete results are re-run through Decimal_formatter after spaces are
 * stripped and commas turned into points. OK posts the typed string to the caller's Handler as
 * Message.obj and closes the dialog, while the back image closes it without posting. The dialog is
 * shown from the constructor itself, so creating an instance is all a caller has to do.
 */
package com.valmera.gold_valley_zavod.d;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.R;
import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Splash;

import java.util.Objects;

public class DialogRaqam {
    /**
     * Gets one Message per successful OK, with the entered String in obj; nothing is posted when
     * the dialog is closed any other way.
     */
    public Handler mResponseHandler;
    TextView edt_raqam_miqdori;
    Context shu_context;

    public DialogRaqam(final Context context, TextView first_view, Handler mHandler) {
        mResponseHandler = mHandler;
        shu_context = context;
         final Dialog dialog = new Dialog(context, R.style.Theme_MaterialComponents_Light_Dialog_Alert);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(com.valmera.gold_valley_zavod.R.layout.dialog_raqam);
        // Taps outside the dialog don't close it, but the back key still does, and that path posts
        // no message.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ImageView btn_ortga = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_ortga);

        edt_raqam_miqdori = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.edt_miqdori);
        Button btn_1 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_bir);
        Button btn_2 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_ikki);
        Button btn_3 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_uch);
        Button btn_4 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_tort);
        Button btn_5 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_besh);
        Button btn_6 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_olti);
        Button btn_7 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_yetti);
        Button btn_8 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_sakkiz);
        Button btn_9 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_toqqiz);
        Button btn_0 = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_nol);
        Button btn_x = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_delete);
        Button btn_ok = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_ok);
        Button btn_nuqta = dialog.findViewById(com.valmera.gold_valley_zavod.R.id.btn_nuqta);

        // Starts from the caller's current text, so editing continues from the value already on
        // screen.
        edt_raqam_miqdori.setText(first_view.getText().toString());

        btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("0");
            }
        });

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("1");
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("2");
            }
        });
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("3");
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("4");
            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("5");
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("6");
            }
        });

        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("7");
            }
        });

        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("8");
            }
        });

        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toldirish("9");
            }
        });

        btn_nuqta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    String eski = edt_raqam_miqdori.getText().toString();
                    // Only one decimal point is accepted, and it is appended without reformatting,
                    // e.g. "12" becomes "12." and a second press leaves it unchanged.
                    if (!eski.contains(".")){
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                    }
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, context);
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String raqam = edt_raqam_miqdori.getText().toString();
                // Only these three exact strings are rejected, and the dialog then stays open;
                // other zero spellings such as "0." are sent.
                if (raqam.equals("") || raqam.equals("0") || raqam.equals("0.0")) return;
                Message message = new Message();
                message.obj  = raqam;
                // The handler receives the text as displayed, already shaped by Decimal_formatter
                // or the point button.
                mResponseHandler.sendMessage(message);
                dialog.dismiss();
            }
        });

        btn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String eski = edt_raqam_miqdori.getText().toString();
                    // One character or fewer resets the field to "0" rather than leaving it empty;
                    // Toldirish treats that "0" as empty on the next digit.
                    if (eski.length()<=1){
                        edt_raqam_miqdori.setText("0");
                    }else {
                        // Drops the last character, then strips spaces and turns commas into
                        // points so the formatter gets a plain number, e.g. "1 234" becomes "1 23"
                        // and then "123" before reformatting.
                        eski = eski.substring(0, eski.length()-1).replace(" ", "").replace(",", ".");
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(eski));
                    }
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, context);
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
     * Appends one digit to the shown value and reformats it; a lone "0" is dropped first, so
     * pressing 5 on "0" gives "5", not "05". Errors go to Splash.XATOLIK_YOZISH with the context
     * saved by the constructor.
     */
    public void Toldirish(String son) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            // Spaces and commas left by earlier formatting are normalised, so "12 34" plus "5"
            // reaches the formatter as "12345".
            eski = String.format("%s%s", eski, son).replace(" ", "").replace(",", ".");
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(eski));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }
}
