/*
 * Exposes the current row of a JDBC ResultSet as a key-value DataQueryable, mapping each given
 * column name to its column position.
 */
package fr.valnoren.boot.data.sql;

import fr.valnoren.boot.data.DataQueryable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

public class ResultSetQueryable implements DataQueryable<Object> {
  private final Map<String, Integer> columnNameMap;
  private final ResultSet           resultSet;

  public ResultSetQueryable(@NonNull final List<String> columnNames, @NonNull final ResultSet resultSet) {
    this.columnNameMap = new HashMap<String, Integer>(columnNames.size());
    this.resultSet = resultSet;
    // JDBC column indexes start at 1
    for (int i = 0; i < columnNames.size(); i++)
      columnNameMap.put(columnNames.get(i), i + 1);
  }

  @Override
  public Set<String> keySet() {
    return columnNameMap.keySet();
  }

  @Override
  public Object get(final String key) {
    try {
      // This reads whichever row the cursor is on, so the caller positions it first. An unknown
      // key gives a null Integer, and unboxing it throws NullPointerException.
      return resultSet.getObject(columnNameMap.get(key));
    } catch (final SQLException e) {
      // SQLException is checked, so it is rethrown unchecked to fit the get signature.
      throw new IllegalStateException(e);
    }
  }
}
