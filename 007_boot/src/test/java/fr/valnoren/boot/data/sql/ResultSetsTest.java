/*
 * Checks the ResultSets adapters on an H2 in-memory database and the SQL literals written by
 * SqlQuery.toString.
 */
package fr.valnoren.boot.data.sql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ResultSetsTest {

    @Test
    void streamsRowsOfAnH2ResultSet() throws Exception {
        // An unnamed H2 mem URL gives a database private to this connection, dropped when it
        // closes.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
            connection.createStatement().execute("create table item(id int, name varchar(10)); insert into item values (1, 'a'), (2, 'b')");
            final ResultSet resultSet = connection.createStatement().executeQuery("select id, name from item order by id");
            // Each row is mapped through toQueryable, keyed by the listed column labels; closing
            // the stream closes the result set, as checked below.
            try (Stream<Object> names = ResultSets.toStream(resultSet,
                    row -> ResultSets.toQueryable(row, List.of("id", "name")).get("name"))) {
                assertThat(names).containsExactly("a", "b");
            }
            assertThat(resultSet.isClosed()).isTrue();
            final java.util.Iterator<Object> ids = new ResultSets.Iterator<>(connection.createStatement().executeQuery("select id from item order by id"),
                row -> ResultSets.toQueryable(row, List.of("id")).get("id"));
            // List.of evaluates left to right, so two hasNext calls in a row must not advance: the
            // rows still come out as 1 then 2, then hasNext is false.
            assertThat(List.of(ids.hasNext(), ids.hasNext(), ids.next(), ids.next(), ids.hasNext())).containsExactly(true, true, 1, 2, false);
        }
    }

    @Test
    void writesSqlLiterals() {
        // A quote inside a string is doubled, null and booleans become keywords, dates are quoted
        // in ISO form, date-times get a .0 fraction, and an unsupported type fails.
        assertThat(SqlQuery.toString("it's")).isEqualTo("'it''s'");
        assertThat(SqlQuery.toString(null)).isEqualTo("NULL");
        assertThat(SqlQuery.toString(true)).isEqualTo("TRUE");
        assertThat(SqlQuery.toString(LocalDate.of(2024, 1, 2))).isEqualTo("'2024-01-02'");
        assertThat(SqlQuery.toString(java.sql.Date.valueOf("2024-01-02"))).isEqualTo("'2024-01-02'");
        assertThat(SqlQuery.toString(LocalDateTime.of(2024, 1, 2, 10, 0))).isEqualTo("'2024-01-02 10:00:00.0'");
        assertThatThrownBy(() -> SqlQuery.toString(new Object())).isInstanceOf(IllegalStateException.class);
    }
}
