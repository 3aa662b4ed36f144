package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Oracle server and its JDBC driver: accepts {@code jdbc:oracle:thin:@host:port:SID}
 * and opens an H2 database in Oracle mode named after the SID, in memory, or in the folder named by
 * the system property or environment variable {@code oracle.standin.dir} when it is set.
 * On first open of each database it creates the Oracle data-dictionary views (USER_*, ALL_*) of oracle-standin/dictionary.sql.
 * As on Oracle, {@code ALTER TABLE "T" MODIFY ("C" …, "D" …)} changes several columns (H2 takes one), and a column keeps
 * its comment and default through it (H2 clears them).
 */
public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    private static final String DICTIONARY = "/oracle-standin/dictionary.sql";

    private static final Pattern MODIFY = Pattern.compile("(?is)\\s*ALTER\\s+TABLE\\s+\"([^\"]+)\"\\s+MODIFY\\s*\\((.*)\\)\\s*");

    private final Driver h2 = new org.h2.Driver();

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String sid = url.substring(url.lastIndexOf(':') + 1);
        String dir = System.getProperty("oracle.standin.dir", System.getenv("oracle.standin.dir"));
        String store = dir == null || dir.isEmpty() ? "mem:" + sid : "file:" + dir + "/" + sid;
        Connection connection = h2.connect("jdbc:h2:" + store + ";MODE=Oracle;DB_CLOSE_DELAY=-1", info);
        try {
            createDictionary(connection);
        } catch (SQLException | RuntimeException e) {
            connection.close();
            throw e;
        }
        return (Connection) proxy(Connection.class, (method, args) -> {
            Matcher modify = "prepareStatement".equals(method.getName()) ? MODIFY.matcher((String) args[0]) : null;
            if (modify == null || !modify.matches()) {
                return call(connection, method, args);
            }
            // H2 takes one column per MODIFY: the statement prepared is the first column's, the others run beside it.
            String table = modify.group(1);
            List<String> columns = columnDefinitions(modify.group(2));
            Object result = connection.prepareStatement("ALTER TABLE \"" + table + "\" MODIFY (" + columns.get(0) + ")");
            return proxy(PreparedStatement.class, (m, a) -> {
                if (!m.getName().startsWith("execute")) {
                    return call(result, m, a);
                }
                for (String column : columns.subList(1, columns.size())) {
                    keepComment(connection, table, column, () -> {
                        try (Statement statement = connection.createStatement()) {
                            return statement.execute("ALTER TABLE \"" + table + "\" MODIFY (" + column + ")");
                        }
                    });
                }
                return keepComment(connection, table, columns.get(0), () -> call(result, m, a));
            });
        });
    }

    /** The column definitions of a MODIFY list, split at the commas outside brackets and quotes. */
    private static List<String> columnDefinitions(String list) {
        List<String> columns = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '\'' || c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                columns.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        columns.add(list.substring(start).trim());
        return columns;
    }

    /** Runs a MODIFY of one column, then gives the column back the comment and (unless the MODIFY sets one) the default it had. */
    private static Object keepComment(Connection connection, String table, String definition, Call modifyCall) throws Throwable {
        String column = definition.startsWith("\"") ? definition.substring(1, definition.indexOf('"', 1))
                : definition.split("\\s+")[0].toUpperCase();
        String comment;
        String defaultValue;
        try (PreparedStatement ps = connection.prepareStatement("SELECT REMARKS, COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
            ps.setString(1, table);
            ps.setString(2, column);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                comment = rs.getString(1);
                defaultValue = rs.getString(2);
            }
        }
        Object result = modifyCall.call();
        try (Statement statement = connection.createStatement()) {
            if (comment != null) {
                statement.execute("COMMENT ON COLUMN \"" + table + "\".\"" + column + "\" IS '" + comment.replace("'", "''") + "'");
            }
            if (defaultValue != null && !definition.matches("(?is).*\\bDEFAULT\\b.*")) {
                statement.execute("ALTER TABLE \"" + table + "\" ALTER COLUMN \"" + column + "\" SET DEFAULT " + defaultValue);
            }
        }
        return result;
    }

    private interface Call {
        Object call() throws Throwable;
    }

    private interface Handler {
        Object handle(Method method, Object[] args) throws Throwable;
    }

    private static Object proxy(Class<?> type, Handler handler) {
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> handler.handle(method, args));
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Creates the data-dictionary views unless the database has them already (the last view of the script).
     */
    private static synchronized void createDictionary(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            try (ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.VIEWS"
                    + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = 'USER_CONS_COLUMNS'")) {
                rs.next();
                if (rs.getInt(1) > 0) {
                    return;
                }
            }
            statement.execute("RUNSCRIPT FROM 'classpath:" + DICTIONARY + "'");
        }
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
        return 0;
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
