package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Oracle server and its JDBC driver: accepts {@code jdbc:oracle:thin:@host:port:SID}
 * and opens an H2 database in Oracle mode named after the SID, in memory, or in the folder named by
 * the system property or environment variable {@code oracle.standin.dir} when it is set.
 * On first open of each database it creates the Oracle data-dictionary views (USER_*, ALL_*) of oracle-standin/dictionary.sql.
 */
public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    private static final String DICTIONARY = "/oracle-standin/dictionary.sql";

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
        return connection;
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
