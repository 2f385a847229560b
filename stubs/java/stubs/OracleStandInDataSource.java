package stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.TreeMap;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for an Oracle database server, bound in JNDI by the container (create): H2 (in Oracle mode,
 * set in the URL) does the database work. The user name is also the schema, as in Oracle, so
 * each connection creates that schema and makes it the default. The one thing added to H2 is
 * Oracle's REF CURSOR out parameter: a call "{call NAME(?,...,?)}" with a parameter registered
 * as OracleTypes.CURSOR calls the H2 function alias NAME with the other parameters, and
 * getObject on the cursor parameter hands back its result set. As Oracle's driver does, the
 * statements that a connection prepares run a statement that gives no rows (INSERT, UPDATE,
 * DELETE) on executeQuery() too, and hand back an empty result set.
 */
public class OracleStandInDataSource {
    /** The DataSource to bind: H2's own, but for getConnection(). */
    public static DataSource create(String url, String user, String password) {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL(url);
        h2.setUser(user);
        h2.setPassword(password);
        return (DataSource) Proxy.newProxyInstance(OracleStandInDataSource.class.getClassLoader(), new Class<?>[] {DataSource.class},
                (proxy, method, args) -> method.getName().equals("getConnection") && args == null
                        ? connect(h2.getConnection(), user)
                        : invoke(h2, method, args));
    }

    private static Connection connect(Connection connection, String user) throws SQLException {
        String schema = "\"" + user.toUpperCase().replace("\"", "\"\"") + "\"";
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
            statement.execute("SET SCHEMA " + schema);
        }
        return (Connection) Proxy.newProxyInstance(OracleStandInDataSource.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> method.getName().equals("prepareCall")
                        ? refCursorCall(connection, (String) args[0])
                        : method.getName().equals("prepareStatement")
                        ? queryAnyStatement((PreparedStatement) invoke(connection, method, args))
                        : invoke(connection, method, args));
    }

    private static PreparedStatement queryAnyStatement(PreparedStatement statement) {
        return (PreparedStatement) Proxy.newProxyInstance(OracleStandInDataSource.class.getClassLoader(), new Class<?>[] {PreparedStatement.class},
                (proxy, method, args) -> !method.getName().equals("executeQuery") || args != null
                        ? invoke(statement, method, args)
                        : statement.execute() ? statement.getResultSet() : new SimpleResultSet());
    }

    private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static CallableStatement refCursorCall(Connection connection, String call) {
        String function = call.replaceAll("(?is)^\\s*\\{\\s*call\\s+([^\\s(}]+).*$", "$1");
        TreeMap<Integer, Object> inputs = new TreeMap<>();
        int[] cursorIndex = {0};
        PreparedStatement[] statement = {null};
        ResultSet[] result = {null};
        return (CallableStatement) Proxy.newProxyInstance(OracleStandInDataSource.class.getClassLoader(), new Class<?>[] {CallableStatement.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setString":
                            inputs.put((Integer) args[0], args[1]);
                            return null;
                        case "setNull":
                            inputs.put((Integer) args[0], null);
                            return null;
                        case "registerOutParameter":
                            if ((Integer) args[1] == OracleTypes.CURSOR) {
                                cursorIndex[0] = (Integer) args[0];
                            }
                            return null;
                        case "execute":
                            StringBuilder sql = new StringBuilder("CALL " + function + "(");
                            for (int i = 0; i < inputs.size(); i++) {
                                sql.append(i == 0 ? "?" : ",?");
                            }
                            statement[0] = connection.prepareStatement(sql.append(")").toString());
                            int index = 1;
                            for (Object value : inputs.values()) {
                                statement[0].setObject(index++, value);
                            }
                            result[0] = statement[0].executeQuery();
                            return true;
                        case "getObject":
                            return (Integer) args[0] == cursorIndex[0] ? result[0] : null;
                        case "getMoreResults":
                            return false;
                        case "close":
                            if (statement[0] != null) {
                                statement[0].close();
                            }
                            return null;
                        default:
                            throw new SQLFeatureNotSupportedException(method.getName());
                    }
                });
    }
}
