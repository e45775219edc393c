/*
 * Non-cancellable-by-touch loading dialog that shows a looping GIF and a text line. The text is
 * set at construction and can be changed later through set_Text, as Get_data does on progress
 * updates. When otmen_qilish is true, a close icon is shown; it asks for confirmation and then
 * cancels the dialog.
 */
package com.valmera.gold_valley_zavod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class Prog_dialog extends Dialog {
    TextView txt_text = null;
    public Prog_dialog(final Context context, String text, boolean otmen_qilish) {
        super(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);

        // The window attributes are changed before the content is set; the dialog is centred
        // horizontally within its window.
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);

        setTitle("");
        // A tap outside does not close the dialog; only Back or the optional close icon can cancel
        // it.
        setCanceledOnTouchOutside(false);

        // ..... \/ DIALOG FORMATI\/.....
        View view = LayoutInflater.from(context).inflate(R.layout.prog_dialog, null);
        txt_text = view.findViewById(R.id.txt_text);
        txt_text.setText(text);

        /// close button bor bolsa
        ImageView btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon does not cancel at once; it first opens a confirmation dialog,
                // and only its positive button calls cancel().
                new AlertDialog.Builder(context)
                        .setTitle("\u0422\u045e\u0445\u0442\u0430\u0442\u0438\u0448")
                        .setMessage("\u0423\u0448\u0431\u0443 \u0436\u0430\u0440\u0430\u0451\u043d\u043d\u0438 \u0442\u045e\u0445\u0442\u0430\u0442\u043c\u043e\u049b\u0447\u0438\u043c\u0438\u0441\u0438\u0437?")
                        .setIcon(R.drawable.icon_closed)
                        .setPositiveButton("\u0425\u0430", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Prog_dialog.this.cancel();
                            }
                        })
                        .setNegativeButton("\u0419\u045e\u049b", null).show();
            }
        });

        PlayGifView pGif = (PlayGifView) view.findViewById(R.id.viewGif);
        pGif.setImageResource(R.drawable.loading);

        // When otmen_qilish is false, the close icon is removed from layout entirely with GONE,
        // not just made invisible.
        if(!otmen_qilish){
            btn_close.setVisibility(View.GONE);
        }
        setContentView(view);
    }

    public void set_Text(String text){
        // txt_text is assigned in the constructor, so this check only matters if the layout has no
        // view with that id.
        if (txt_text != null) {
            txt_text.setText(text);
        }
    }

}
