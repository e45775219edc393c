/*
 * Stand-in for jTDS 1.3.1's net.sourceforge.jtds.jdbc.Driver on the run and test class path (the
 * real jtds jar is left off it). It opens the app's
 * jdbc:jtds:sqlserver://IP:PORT;databaseName=DB;user=U;password=P; as an H2 TCP connection to
 * jdbc:h2:tcp://IP:PORT/mem:DB with that user and password, which reaches the stand-in SQL Server
 * of stubs.FactoryServers, so a wrong address, database or password fails as with the real server.
 * It rewrites the two T-SQL forms H2 lacks: "INSERT INTO t (..) output INSERTED.ID VALUES (..)"
 * becomes "SELECT ID FROM FINAL TABLE (INSERT INTO t (..) VALUES (..))", and FORMAT(x, 'pattern')
 * becomes H2's FORMATDATETIME(x, 'pattern') (same pattern letters for dd.MM.yyyy hh:mm:ss).
 */
package net.sourceforge.jtds.jdbc;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver {
    static final String PREFIX = "jdbc:jtds:sqlserver://";
    static final Pattern OUTPUT = Pattern.compile("(?is)\\s*(INSERT\\s+INTO\\s+[^(]+\\([^)]*\\))\\s*output\\s+INSERTED\\.(\\w+)\\s+(VALUES\\s*\\(.*\\))\\s*");
    static final Pattern FORMAT = Pattern.compile("(?i)\\bFORMAT\\s*\\(");

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // server[:port] comes first, then name=value pairs separated by ';'
        String[] parts = url.substring(PREFIX.length()).split(";");
        String host = parts[0];
        int port = 1433;
        if (host.indexOf(':') >= 0) {
            port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
            host = host.substring(0, host.indexOf(':'));
        }
        Properties props = new Properties();
        props.putAll(info);
        for (int i = 1; i < parts.length; i++) {
            int e = parts[i].indexOf('=');
            if (e > 0) {
                props.setProperty(parts[i].substring(0, e).toLowerCase(), parts[i].substring(e + 1));
            }
        }
        if (host.isEmpty()) {
            throw new SQLException("Unknown server host name ''.", "08S03");
        }
        // A refused or unreachable port fails here within the login timeout, as jTDS does,
        // instead of in H2's own connect retries.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), DriverManager.getLoginTimeout() * 1000);
        } catch (IOException e) {
            throw new SQLException("Network error IOException: " + e.getMessage(), "08S01", e);
        }
        Properties h2 = new Properties();
        h2.setProperty("user", props.getProperty("user", ""));
        h2.setProperty("password", props.getProperty("password", ""));
        Connection con = new org.h2.Driver().connect("jdbc:h2:tcp://" + host + ":" + port + "/mem:" + props.getProperty("databasename", ""), h2);
        return (Connection) wrap(con, Connection.class);
    }

    static String tsql(String sql) {
        Matcher m = OUTPUT.matcher(sql);
        if (m.matches()) {
            sql = "SELECT " + m.group(2) + " FROM FINAL TABLE (" + m.group(1) + " " + m.group(3) + ")";
        }
        return FORMAT.matcher(sql).replaceAll("FORMATDATETIME(");
    }

    // The Connection and its plain Statements pass every SQL string through tsql.
    static Object wrap(Object target, Class<?> type) {
        return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL"))) {
                args[0] = tsql((String) args[0]);
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return name.equals("createStatement") ? wrap(result, Statement.class) : result;
        });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 3;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
