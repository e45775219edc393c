/*
 * Stand-in for the factory's servers, all on this machine:
 * - the SQL Server: an H2 TCP server in MSSQLServer mode on HOST:1433 holding the database
 *   Factory_app (user sa, password YOUR_DB_PASSWORD, the settings dialog's defaults), filled from
 *   src/main/sql/server_schema.sql and stubs/server/data.sql, with stubs.BackEnd answering requests;
 * - the web server www.factory.example (stubs/hosts points it here): the JDK's HttpServer on
 *   HOST:80 serving /app/gt_version.php (first line of stubs/server/web/gt_version.txt),
 *   /app/app/app.apk (stubs/server/web/app.apk), and /app/i_gs.php and /app/down_kod.php, the
 *   device activation, which always refuse with "no".
 * HOST is where stubs/hosts puts www.factory.example (127.0.0.1). File paths are relative to
 * the project directory, where the run and the tests start.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.h2.tools.Server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FactoryServers {
    public static final String DB = "Factory_app";
    public static final String USER = "sa";
    public static final String PASSWORD = "YOUR_DB_PASSWORD";
    /** The address that stubs/hosts gives the web server's name: both servers listen there. */
    public static final String HOST = host();

    static Connection base;

    /**
     * Starts both servers. When they already run, also when another class loader (a Robolectric
     * sandbox) or process started them (port 1433 on HOST answers), it only connects the
     * helpers below to the running database.
     */
    public static synchronized void start() throws Exception {
        if (base != null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty("user", USER);
        p.setProperty("password", PASSWORD);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, 1433), 1000);
            base = new org.h2.Driver().connect("jdbc:h2:tcp://" + HOST + ":1433/mem:" + DB, p);
            return;
        } catch (IOException e) {
            // not running yet
        }
        // Only HOST serves, so another address fails as an absent server does; a wrong password
        // fails at once, as SQL Server does.
        System.setProperty("h2.bindAddress", HOST);
        System.setProperty("h2.delayWrongPasswordMin", "0");
        base = new org.h2.Driver().connect("jdbc:h2:mem:" + DB + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", p);
        fill();
        Server.createTcpServer("-tcpPort", "1433", "-tcpDaemon").start();

        HttpServer web = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
        web.createContext("/app/gt_version.php", ex -> answer(ex, System.getProperty("stubs.gt_version",
                Files.readAllLines(Paths.get("stubs/server/web/gt_version.txt"), StandardCharsets.UTF_8).get(0)).getBytes(StandardCharsets.UTF_8)));
        web.createContext("/app/app/app.apk", ex -> answer(ex, Files.readAllBytes(Paths.get("stubs/server/web/app.apk"))));
        web.createContext("/app/i_gs.php", ex -> answer(ex, "no".getBytes(StandardCharsets.UTF_8)));
        web.createContext("/app/down_kod.php", ex -> answer(ex, "no".getBytes(StandardCharsets.UTF_8)));
        web.start();
    }

    /** Puts back the tables and data of the start and the version file's answer. */
    public static synchronized void reset() throws SQLException {
        base.createStatement().execute("DROP ALL OBJECTS");
        fill();
        System.clearProperty("stubs.gt_version");
    }

    /**
     * Makes gt_version.php answer v instead of the file's first line (kept in the system property
     * stubs.gt_version, so it reaches a web server of another class loader in this JVM); null
     * returns to the file.
     */
    public static void setVersion(String v) {
        if (v == null) {
            System.clearProperty("stubs.gt_version");
        } else {
            System.setProperty("stubs.gt_version", v);
        }
    }

    /** Runs a SELECT on the stand-in SQL Server and returns its rows as strings. */
    public static List<String[]> query(String sql, Object... params) throws SQLException {
        PreparedStatement st = base.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            st.setObject(i + 1, params[i]);
        }
        ResultSet rs = st.executeQuery();
        List<String[]> rows = new ArrayList<>();
        while (rs.next()) {
            String[] row = new String[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getString(i + 1);
            }
            rows.add(row);
        }
        st.close();
        return rows;
    }

    /** Runs an INSERT, UPDATE or DELETE on the stand-in SQL Server and returns the row count. */
    public static int execute(String sql, Object... params) throws SQLException {
        PreparedStatement st = base.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            st.setObject(i + 1, params[i]);
        }
        int n = st.executeUpdate();
        st.close();
        return n;
    }

    static String host() {
        try {
            return java.net.InetAddress.getByName("www.factory.example").getHostAddress();
        } catch (IOException e) {
            return "127.0.0.1";
        }
    }

    static void fill() throws SQLException {
        base.createStatement().execute("RUNSCRIPT FROM 'src/main/sql/server_schema.sql' CHARSET 'UTF-8'");
        base.createStatement().execute("RUNSCRIPT FROM 'stubs/server/data.sql' CHARSET 'UTF-8'");
        base.createStatement().execute("CREATE TRIGGER savollar_javob AFTER INSERT ON savollar FOR EACH ROW CALL 'stubs.BackEnd'");
    }

    static void answer(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
