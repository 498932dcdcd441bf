/*
 * Gives the job tests two ways in: GET requests to the running example that must answer 200, read
 * as text or parsed JSON, and JDBC on the app.db database for seeding job_item and reading it
 * back. Each JDBC call opens its own connection and closes it with its statement, so no state is
 * shared between calls. Under the driver's default auto-commit, each statement commits on its own.
 */
package tech.jalratra.example.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import tech.jalratra.example.ExampleServer;
import tech.jalratra.framework.kuafu.config.AppConfig;

/**
 * Test helper: the example's answers over HTTP, and plain JDBC on its MariaDB.
 */
public final class JobKit {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JobKit() {
    }

    /**
     * The body of a GET, which must answer 200.
     */
    public static String text(String path) throws IOException {
        HttpResponse<String> response = ExampleServer.get(path);
        // The body is the assertion message, so a wrong status shows the server's error page.
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    public static JsonNode json(String path) throws IOException {
        return MAPPER.readTree(text(path));
    }

    public static JsonNode parse(String json) throws IOException {
        return MAPPER.readTree(json);
    }

    public static void exec(String sql, Object... args) throws SQLException {
        // Both resources close in reverse order, statement first, even when execute throws.
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, args)) {
            statement.execute();
        }
    }

    /**
     * The first column of the first row as text, or null.
     */
    public static String one(String sql, Object... args) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, args);
             ResultSet result = statement.executeQuery()) {
            // Only the first row is read; any further rows are ignored.
            return result.next() ? result.getString(1) : null;
        }
    }

    /**
     * Empties job_item and inserts one row for each (name, qty, note) triple.
     */
    public static void seed(Object... nameQtyNote) throws SQLException {
        exec("delete from job_item");
        // Steps three at a time. With no arguments the table is only emptied. A length that is not
        // a multiple of three throws ArrayIndexOutOfBoundsException on the last partial triple,
        // after the earlier triples are already inserted.
        for (int i = 0; i < nameQtyNote.length; i += 3) {
            exec("insert into job_item (name, qty, note) values (?, ?, ?)", nameQtyNote[i], nameQtyNote[i + 1], nameQtyNote[i + 2]);
        }
    }

    /**
     * The job_item rows as name:qty:note, in id order.
     */
    public static String rows() throws SQLException {
        // The separator and the null marker are bound as parameters. For example, seed("ann", 1,
        // "bob") yields ann:1:bob. An empty table yields null, because group_concat over no rows
        // is null.
        return one("select group_concat(concat_ws(?, name, qty, ifnull(note, ?)) order by id) from job_item", ":", "null");
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // JDBC parameters are numbered from 1.
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    private static Connection connect() throws SQLException {
        // Uses an empty password when app.db.password is unset, the same rule
        // JobDataSourceProvider follows.
        return DriverManager.getConnection(AppConfig.getAsString("app.db.url"), AppConfig.getAsString("app.db.user"),
                AppConfig.getAsString("app.db.password", ""));
    }
}
