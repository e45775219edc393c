/*
 * Stand-in for the factory's back-end, which answers the app's requests. H2 fires it after each
 * insert into savollar (stubs.FactoryServers creates the trigger). It takes the answer for the
 * request code sorov_turi from javob_namunalari (stubs/server/data.sql), where a row whose
 * sorov_izox equals the request's wins over the row with a NULL sorov_izox, then sets the
 * request's yuklandi to '1' and writes javoblar(user_id, sorov_id, javob). A code without an
 * answer leaves the request unanswered.
 */
package stubs;

import org.h2.api.Trigger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BackEnd implements Trigger {

    @Override
    public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
        // newRow holds savollar's columns in server_schema.sql order: ID, user_id, sorov_turi, sorov_izox, yuklandi, time
        PreparedStatement st = conn.prepareStatement("SELECT javob FROM javob_namunalari WHERE sorov_turi = ? AND (sorov_izox = ? OR sorov_izox IS NULL)"
                + " ORDER BY CASE WHEN sorov_izox IS NULL THEN 1 ELSE 0 END");
        st.setObject(1, newRow[2]);
        st.setObject(2, newRow[3]);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            PreparedStatement st2 = conn.prepareStatement("UPDATE savollar SET yuklandi = '1' WHERE ID = ?");
            st2.setObject(1, newRow[0]);
            st2.executeUpdate();
            PreparedStatement st3 = conn.prepareStatement("INSERT INTO javoblar (user_id, sorov_id, javob) VALUES (?, ?, ?)");
            st3.setObject(1, newRow[1]);
            st3.setObject(2, newRow[0]);
            st3.setString(3, rs.getString(1));
            st3.executeUpdate();
        }
    }
}
