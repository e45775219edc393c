/*
 * Runs a device activation screen. On start it puts a random dash-separated code in codeEdit. The
 * upload button posts that code with device details and the last known coordinates to a server,
 * and the download button fetches the key stored for the same code. The save button lets the user
 * through only when the key and the code reduce to the same string under transformKey, and the
 * buttons unlock in that order: download starts disabled until an upload succeeds, and save stays
 * disabled until a download returns a key. Both network calls run in AsyncTask subclasses that
 * share the activity's fields, notably keyUploaded, deviceId and the coordinate strings.
 */
package com.valmera.gold_valley_zavod.a;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.valmera.gold_valley_zavod.Parol_oyna;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.q_r_l_c;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds the UI state and the values that the two background tasks read or write, so each task is
 * created with this activity and works on its fields.
 */
public class KeyActivity extends AppCompatActivity {

    /**
     * Shows the generated code; its text is what gets uploaded, looked up on download and compared
     * with the key.
     */
    EditText codeEdit;
    ImageView btn_upload,btn_download;//generatsiya va download qilish tugmasi
    /**
     * Receives the key returned by KeyDownloadTask; it is cleared before each upload and after a
     * failed comparison.
     */
    TextView edt_kalit;//kalit so'z
    Button btn_saqlash;//saqlash tugmasi
    TextView txt_gen_boshi;
    /**
     * Set to true only after a successful post; while true, an upload press skips the network and
     * just re-enables download.
     */
    boolean keyUploaded=false;
    /**
     * Kept so that the anonymous listeners and the EasyPermissions calls can reach the activity.
     */
    Activity appContext;

    /**
     * Assigned in saveDeviceId; putPreference relies on editor having been set there first.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Checked and requested as one set, so any single missing permission blocks the save and
     * upload buttons.
     */
    private String[] galleryPermissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SYNC_SETTINGS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Filled asynchronously by getLastLocation; they stay empty strings if no fix has arrived
     * before an upload is posted.
     */
    String langitude = "",longitude = "";
    int id_2 = 1;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    /**
     * Set on each upload press and later persisted by saveDeviceId; because save unlocks only
     * after a download, which unlocks only after an upload, it is assigned before save can run.
     */
    String deviceId = "";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_g_n_r_t_s_y_o_c);

        appContext = this;

        btn_saqlash = (Button) findViewById(R.id.btn_saqlash);
        btn_download = (ImageView) findViewById(R.id.btn_download);
        btn_upload = (ImageView) findViewById(R.id.btn_upload);
        txt_gen_boshi = (TextView) findViewById(R.id.txt_gen_boshi);
        edt_kalit = (TextView) findViewById(R.id.edt_kalit);
        codeEdit = (EditText) findViewById(R.id.edt_kod);

        // Created once here and reused by every getLastLocation call from onResume or a permission
        // result.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Requesting ends this press; after granting, the user has to tap again.
                    if (!EasyPermissions.hasPermissions(appContext, galleryPermissions)) {
                        // Request one permission
                        EasyPermissions.requestPermissions(appContext, "Рухсат беринг", 101, galleryPermissions);
                        return;
                    }

                    // Without connectivity the press ends here with a message, before any
                    // comparison.
                    if (!Splash.i_s_o_n(appContext)) {
                        try {
                            final Snackbar snackbar1 = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, appContext);
                        }
                        return;
                    }

                    String keyText = edt_kalit.getText().toString().trim();
                    String codeText = codeEdit.getText().toString().trim();

                    // An empty key or code ends the press silently, with no message.
                    if (keyText.equals("") || codeText.equals("")) {
                        return;
                    } else {

                        // Both sides go through the same reduction, so for the code
                        // ab-40-260-100-xy-20 the code side becomes 26020, and the downloaded key
                        // must reduce to the same text.
                        try {
                            keyText = transformKey(keyText);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, appContext);
                        }

                        try {
                            codeText = transformKey(codeText);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, appContext);
                        }

                        try {
                            // Equality of the two reduced strings is the only test before entry.
                            if (keyText.equals(codeText)) {    //kirishga ruxsat berilsin
                                try {
                                    // The device id is stored before the next screen starts; on
                                    // false the user gets the prompt and stays here.
                                    if(saveDeviceId()) {
                                        Intent intent = null;
                                        try {
                                            intent = new Intent(appContext, Parol_oyna.class);
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            Splash.XATOLIK_YOZISH(ex, appContext);
                                        }
                                        // Finishes even if starting Parol_oyna threw, so this
                                        // screen is closed either way after a match.
                                        finish();
                                    }else {
                                        Snackbar snackbar1 = Snackbar.make(btn_download, "Илтимос паролни киритинг!", Snackbar.LENGTH_SHORT);
                                        snackbar1.show();
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, appContext);
                                }
                                return;
                            } else {
                                try {

                                    // Clearing the key means another download is needed before a
                                    // retry can match.
                                    edt_kalit.setText("");
                                    Snackbar snackbar1 = Snackbar.make(btn_download, "Илтимос паролни киритинг!", Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, appContext);
                                }
                            }

                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, appContext);
                        }

                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, appContext);
                }
            }

        });



        // Posts the current code until one post succeeds; after that, presses only re-enable the
        // download button.
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any earlier downloaded key is dropped, so it is not compared against a freshly
                // uploaded code.
                edt_kalit.setText("");

                if(EasyPermissions.hasPermissions(appContext, galleryPermissions)){
                    // Read without trimming, unlike in the save and download paths, so any
                    // surrounding spaces are sent as they are.
                    final String keyCode = codeEdit.getText().toString();
                    try {
                        if (!keyUploaded) {

                            try {

                                // May start a phone-state permission request and fall back to a
                                // random number; see getDeviceId.
                                deviceId = getDeviceId(appContext);

                                // An empty code gets the same connectivity message as having no
                                // network.
                                if(!Splash.i_s_o_n(appContext) || keyCode.equals("")){ // агар интернет бўлмаса ёки код бўш бўлса
                                    Snackbar snackbar1 = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                                    snackbar1.show();

                                }else{ // интернет бор бўлганда

                                    // The post runs on a background thread; keyUploaded and the
                                    // download button are updated later, in onPostExecute.
                                    try {
                                        DeviceInfoTask runner = new DeviceInfoTask(KeyActivity.this);
                                        runner.execute(keyCode);
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, appContext);
                                    }

                                }

                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, appContext);
                            }

                        } else {
                            btn_download.setEnabled(true);
                            try {
                                final Snackbar snackbar1 = Snackbar.make(btn_download, "Маълумот юкланган!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, appContext);
                            }
                        }
                    }catch (Exception ex){
                        Splash.XATOLIK_YOZISH(ex,appContext);
                    }
                }else {
                    // Request one permission
                    EasyPermissions.requestPermissions(appContext, "Рухсат беринг", 101, galleryPermissions);
                }
            }
        });



        // Asks the server for the key stored against the trimmed code; success enables the save
        // button.
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    try {
                        if (Splash.i_s_o_n(appContext)) {
                            try {
                                KeyDownloadTask runner = new KeyDownloadTask(KeyActivity.this);
                                runner.execute(codeEdit.getText().toString().trim());
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, appContext);
                            }

                        } else {
                            try {
                                final Snackbar snackbar1 = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, appContext);
                            }
                            // Without connectivity the activity closes after the message instead
                            // of staying open for a retry.
                            finish();
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, appContext);
                    }
                }catch (Exception ex){
                    Splash.XATOLIK_YOZISH(ex,appContext);
                }

            }
        });

    // Runs after the listeners are attached: download and save start disabled to enforce the
    // upload, download, save order, and each creation of the activity shows a fresh code.
    try{

        btn_download.setEnabled(false);
        btn_saqlash.setEnabled(false);
        final String generatedKey = generateKey();
        codeEdit.setText(generatedKey);


    }catch (Exception ex){
        Splash.XATOLIK_YOZISH(ex,appContext);
    }

}

    @Override
    protected void onResume() {
        super.onResume();
        // Requests permissions on every resume until they are granted, then refreshes the location
        // so the coordinates are recent before an upload.
        if (!EasyPermissions.hasPermissions(appContext, galleryPermissions)) {
            // Request one permission
            EasyPermissions.requestPermissions(appContext, "Рухсат беринг", 101, galleryPermissions);
        }else{
            getLastLocation();
        }
    }

    /**
     * Acts only on results for REQUEST_PERMISSIONS_REQUEST_CODE with at least one entry, and looks
     * only at the first permission's result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Check if request is granted or not
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            } else {
                // The action's listener has an empty body, so the snackbar only informs.
                showSnackbar(R.string.textwarn,
                        R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
            }
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the message on screen until it is dismissed or replaced.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {

        // Either coarse or fine access is enough; with neither, the call is skipped and the
        // coordinates keep their previous values.
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task or a null result leaves the coordinates unchanged.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            // Locale.ENGLISH forces a dot as the decimal separator, and %f gives
                            // six decimals, so a latitude of 41.3 becomes "41.300000".
                            langitude = String.format(Locale.ENGLISH, "%f", mLastLocation.getLatitude());
                            longitude = String.format(Locale.ENGLISH, "%f", mLastLocation.getLongitude());
                        }
                    }
                });
    }

    // Parol uchun kalit (kalit)  generatsiya qilish funksiyasi
    public String generateKey() {

        // Builds six dash-separated fields: two random characters, seconds times ran1, 13 times
        // seconds, seconds times ran2, two random characters, and the seconds themselves. With
        // second 20, ran1 2 and ran2 5 the result looks like k7-40-260-100-$a-20.
        String dord = "";
        int ran2 = 1;
        int ran1 = 1;
        Random random = new Random();

        // The pattern "s" gives the current second without padding, from 0 to 59.
        SimpleDateFormat dtf1 = new SimpleDateFormat("s");
        Calendar calendar1 = Calendar.getInstance();
        String time2 = dtf1.format(calendar1.getTime());

        // Second 0 becomes 1, so the products below are never zero and the last field is never
        // "0".
        if (time2.equals("") || time2.equals("0")) {
            time2 = "1";
        }
        // nextInt(99) yields 0 to 98; a zero is replaced, so the multiplied field stays nonzero.
        ran1 = random.nextInt(99); //0 - 99 gacha random son generatsiya qilish
        if (ran1 == 0) ran1 = 13;

        ran2 = random.nextInt(99); //0 - 99 gacha random son generatsiya qilish
        if (ran2 == 0) ran2 = 23;
        int ssKurs2 = 1;
        // If parsing failed, ssKurs2 would stay 1 while time2 kept its text for the last field.
        try {
            ssKurs2 = Integer.parseInt(time2.trim().replace(" ", ""));
        } catch (NumberFormatException ex) {
            Splash.XATOLIK_YOZISH(ex, appContext);
        }
        String key_int = randomString(2); //randomString() belgilaridan(harf+son) iborat 2 ta belgi generatsiya qilamiz

        // The last field is time2 itself, which transformKey later extracts; the random parts
        // contain no '-', so the dash count stays at five.
        dord = key_int + "-" + (ssKurs2 * ran1) + "-" + (13 * ssKurs2) + "-" + (ssKurs2 * ran2) + "-" + randomString(2) + "-" + time2;

        return dord;
    }// generateKey() -----> tugadi

    //  generateKey()  generatsiya qilish funksiyasidan randomString() qism so'z olib beradi
    public String randomString(int passwordLength) {
        // Builds a pool of three special characters, 22 letters and 8 digits, 33 in all, then
        // draws passwordLength characters from it with repeats allowed.
        int count = 0;
        Boolean isUseSpecialCharStr = true;
        Boolean isUseEnglishCharStr = true;
        Boolean isUseNumberCharStr = true;
        char[] specialCharStr = {'!', '@', '$',};
        char[] englishCharStr = {'a','b','c','d','e','f','g','h','i','j','k','m','n','p','q','r','s','t','w','x','y','z'};
        char[] numberCharStr = {'2', '3', '4', '5', '6', '7', '8', '9'};

        // Starts empty and grows one block at a time; each block is copied in after the previous
        // contents, at offset len.
        char[] str = new char[0];
        try {
            // All three flags are fixed at true, so every block is included.
            if (isUseSpecialCharStr == true) {
                try {
                    int len = str.length;
                    str = new char[specialCharStr.length + len];
                    System.arraycopy(specialCharStr, 0, str, len, specialCharStr.length);
                } catch (Exception ex){
                    Splash.XATOLIK_YOZISH(ex,appContext);
                }
            }
            if (isUseEnglishCharStr == true) {
                int len = str.length;
                char[] tempCharStr = str;
                try {
                    str = new char[englishCharStr.length + len];
                    //Copy temp char array into original char array by specifying start position
                    System.arraycopy(tempCharStr, 0, str, 0, tempCharStr.length);
                    System.arraycopy(englishCharStr, 0, str, len, englishCharStr.length);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, appContext);
                }
            }
            if (isUseNumberCharStr == true) {
                int len = str.length;
                char[] tempCharStr = str;
                try {
                    str = new char[numberCharStr.length + len];
                    System.arraycopy(tempCharStr, 0, str, 0, tempCharStr.length);
                    System.arraycopy(numberCharStr, 0, str, len, numberCharStr.length);
                } catch (Exception ex){
                    Splash.XATOLIK_YOZISH(ex,appContext);
                }
            }
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, appContext);
        }

        // maxNum is 33 here, and nextInt(33) returns 0 to 32, so the absolute value and the range
        // check below always pass.
        int maxNum = str.length;
        StringBuilder pwd = new StringBuilder();

        Random r = new Random();
        // A length of zero or less returns an empty string without looping.
        while (count < passwordLength) {

            try {
                int i = Math.abs(r.nextInt (maxNum));
                if (i >= 0 && i < str.length) {
                    pwd.append(str[i]);
                    count++;
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, appContext);
            }

        }
        return pwd.toString();
    } //............. ushbu funksiya -> tugadi

    /**
     * Returns the telephony device id when READ_PHONE_STATE is granted. Otherwise it starts a
     * permission request with request code 1 and returns a random number from 0 to 499 as text,
     * for example "237"; the cast there requires the context to be an Activity.
     */
    public String getDeviceId(Context context) {
        try {
            String deviceId = "";
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                assert mTelephony != null;
                try {
                    // A failing call is logged and leaves the id as an empty string.
                    deviceId =  mTelephony.getDeviceId();
                }catch (Exception ex){
                    Splash.XATOLIK_YOZISH(ex,context);
                }



            }else{
                ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.READ_PHONE_STATE},1);
                Random random = new Random();
                int randomNumber = random.nextInt(500);
                deviceId = "" + randomNumber;
            }

            return deviceId;

        }catch (Exception ex){
            // Any other failure also yields a random value from 0 to 499 as text.
            Splash.XATOLIK_YOZISH(ex,context);
            Random random = new Random();
            int randomNumber = random.nextInt(500);

            return "" + randomNumber;
        }

    }

    /**
     * Opens the preferences named by q_r_l_c.s_h_p_i_m in private mode and stores deviceId under
     * "o_d"; it returns false only if putPreference throws.
     */
    private boolean saveDeviceId(){
        try {
            preferences = appContext.getSharedPreferences(q_r_l_c.s_h_p_i_m, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex,appContext);
        }

        try {
            putPreference("o_d", deviceId);
            return true;
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex,appContext);
            return false;
        }
    }

    /**
     * Uses the editor set by saveDeviceId; errors, including a missing editor, are logged here and
     * not passed to the caller.
     */
    public void putPreference(String kalit, String qiymat){
        try {
            editor.putString(kalit, qiymat);
            // commit writes synchronously, so the value is stored before the caller starts the
            // next activity.
            editor.commit();
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex,appContext);
        }
    }

    /**
     * Posts the generated code, the coordinates, the device id and a device description as a form;
     * onPostExecute turns the outcome into keyUploaded and the download button's state.
     */
    private class DeviceInfoTask extends AsyncTask<String, String, String> {

        /**
         * Built on the UI thread in onPreExecute and read in doInBackground.
         */
        String info = "";
        Prog_dialog dialog2;
        String deviceName = "";
        Activity context;

        DeviceInfoTask(Activity activity) {
            context = activity;
        }

        @Override
        protected void onPreExecute() {
            // If the Bluetooth adapter or its name is unavailable, the exception skips the rest of
            // this block, leaving info empty and showing no progress dialog.
            try {
                BluetoothAdapter myDevice;
                myDevice = BluetoothAdapter.getDefaultAdapter();
                deviceName = myDevice.getName();
                info = "QURILMA_NOMI : " + deviceName +
                        "\nSDK.NUMBER : " + Build.VERSION.SDK_INT +
                        "\nMANUFACTURER : " + Build.MANUFACTURER +
                        "\nMODEL : " + Build.MODEL +
                        "\nSERIAL : " + Build.SERIAL +
                        "\nTIME : " + Build.TIME;
                try {
                    dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                    dialog2.show();
                }catch (Exception ex){
                    Splash.XATOLIK_YOZISH(ex, context);
                }
            }catch (Exception ex){
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        /**
         * Returns "ok" when the body is anything other than null, "", "no" or "no_c". Every other
         * case returns "no", including any exception such as an HTTP error status.
         */
        protected String doInBackground(String... strings) {

            try {
                // Joins the base from Splash.tz_r with two constants from q_r_l_c.
                String url = Splash.tz_r() + q_r_l_c.i_gs + q_r_l_c.p_s;

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("generatsiya", strings[0]));//gen
                // Fixed values go with the variable ones: kalit is "|", kod and user_id are empty,
                // and holati is "0".
                nameValuePairs.add(new BasicNameValuePair("kalit", "|"));
                nameValuePairs.add(new BasicNameValuePair("lat", langitude));//langititude
                nameValuePairs.add(new BasicNameValuePair("long", longitude));//longitude
                nameValuePairs.add(new BasicNameValuePair("kod", ""));
                nameValuePairs.add(new BasicNameValuePair("holati", "0"));//holati
                // Apostrophes in the description are turned into backticks before sending.
                nameValuePairs.add(new BasicNameValuePair("malumot", info.replace("'", "`")));//device haqida malumot
                nameValuePairs.add(new BasicNameValuePair("mac_id", deviceId));//mac_id
                nameValuePairs.add(new BasicNameValuePair("user_id", ""));//user_id

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // The form is URL-encoded as UTF-8, so non-ASCII text in the description is kept.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws for status codes of 300 and above, which sends
                // control to the catch.
                String responseBody = httpclient.execute(httppost, responseHandler);

                if (responseBody != null){

                    if (!responseBody.equals("no") && !responseBody.equals("") && !responseBody.equals("no_c") )
                        return "ok";
                }

                // Written from the background thread; onPostExecute sets the same flag again on
                // the UI thread.
                keyUploaded=false;

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            // dialog2 is null when onPreExecute failed early.
            if (dialog2 != null) {
                dialog2.dismiss();
            }

            if (result.equals("ok")) {
                keyUploaded = true;
                btn_download.setEnabled(true);
                try {
                    // Shows the first two characters of the code, its random prefix; a code
                    // shorter than two characters throws, which is logged and also skips the
                    // toast.
                    txt_gen_boshi.setText(String.format("%s", codeEdit.getText().toString().substring(0, 2)));
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, appContext);
                }

            } else if (result.equals("no")){

                // A failed post leaves upload presses free to post again.
                keyUploaded = false;

                try {
                    final Snackbar snackbar1 = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, appContext);
                }

            }
        }
    }

    /**
     * Fetches the key stored for the code; a reply with at least five '~'-separated fields whose
     * fourth field is "1" yields the second field, and anything else gives "no".
     */
    private class KeyDownloadTask extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        Activity context;

        KeyDownloadTask(Activity activity) {
            context = activity;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog2 = new Prog_dialog(context, "Маълумот текширилмоқда…", true);
                dialog2.show();
            }catch (Exception ex){
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        protected String doInBackground(String... strings) {
            String url = "";
            try {
                // The code goes through Splash.y_r_d before being added as the gen parameter; if
                // that throws UnsupportedEncodingException, the URL stays empty.
                url = Splash.tz_r() + q_r_l_c.down_kod + q_r_l_c.p_s + "?gen=" + Splash.y_r_d(strings[0]);
            }catch (UnsupportedEncodingException e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            String web = "";
            try {
                // If the fetch throws, web stays empty, which is neither null nor "no"; splitting
                // it gives one field, so the result is "no".
                web = Splash.d_w_d_t(url);
            } catch (Exception e2) {
                Splash.XATOLIK_YOZISH(e2, context);
            }

            try {

                if (web != null && !web.equals("no")) {
                    // For a reply such as a~K7Q~b~1~c, malumot[1] is K7Q and malumot[3] is "1", so
                    // K7Q is returned.
                    String[] malumot = web.split("~");//ажратиш

                    // Fewer than five fields, or a fourth field other than "1", fall through to
                    // "no".
                    if (malumot.length > 4) {
                        String kalit = malumot[1];
                        if (malumot[3].equals("1")){
                            return kalit;
                        }

                    }
                }else {
                    // In the background, only a null or "no" reply clears keyUploaded;
                    // onPostExecute clears it for every "no" result.
                    keyUploaded = false;
                }

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            // Any result other than "no" is taken as the key.
            if (!result.equals("no")) {
                try {
                    edt_kalit.setText("");
                    // Save is enabled only here, so the save listener has a downloaded key to
                    // compare.
                    btn_saqlash.setEnabled(true);
                    edt_kalit.setText(result);
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

            } else if (result.equals("no")) {
                // Clearing the flag makes the next upload press post the code again.
                keyUploaded = false;

                try {
                    final Snackbar snackbar1 = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

            }
        }
    }

    // 5-chiziqchadan keyingi qismni olib, undan kalit hosil qiladi
    private String transformKey(String s0) {
        // Keeps only the characters after the fifth dash and before any sixth, parses them as an
        // integer n, and returns 13 times n followed by the kept text; for ab-40-260-100-xy-20 it
        // keeps 20 and returns 26020.
        String s = "";
        int dash = 0;
        StringBuilder key = new StringBuilder();
        try {
            for (int u = 0; u < s0.length(); u++) {
                char t = s0.charAt(u);
                if (String.valueOf(t).equals("-")) {
                    dash = dash + 1;
                    continue;
                }

                // Characters before the fifth dash are skipped, and those after a sixth dash are
                // dropped because only dash == 5 appends.
                if (dash == 0 || dash == 1 || dash == 2 || dash == 3 || dash == 4) {
                    continue;
                } else {
                    if (dash == 5) {
                        key.append(String.valueOf(t));
                    }
                }
            }
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, appContext);
        }
        // With no fifth segment, or one that is not a number, the multiplier stays 1, so empty
        // input gives "13" and a segment "x9" gives "13x9".
        int ran1 = 1;

        if(!key.toString().equals("")) {
            try {
                ran1 = Integer.parseInt(key.toString().trim().replace(" ", ""));
            } catch (NumberFormatException ex) {
                Splash.XATOLIK_YOZISH(ex, appContext);
            }
        }

        try {
            // This is concatenation, not addition: 13 times 20 is 260, and the text 20 is
            // appended, giving 26020.
            s = String.valueOf(13*ran1)+key;
        }catch (Exception ex){
            Splash.XATOLIK_YOZISH(ex, appContext);
        }

        return s;
    }

}
