package com.valmera.gold_valley_zavod.m_s_y_q_l;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections for Splash.d_w_d_t.
 */
public class c_i_c {

    /**
     * Opens a GET connection to the address with the same settings as the update download. Any
     * failure is thrown to the caller.
     */
    public static HttpURLConnection c_nl_s(String address) throws IOException {
        URL url = new URL(address);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        con.setConnectTimeout(45000); //set timeout to 45 seconds
        con.setReadTimeout(45000);
        con.setUseCaches(false);
        con.setAllowUserInteraction(false);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.connect();
        return con;
    }
}
