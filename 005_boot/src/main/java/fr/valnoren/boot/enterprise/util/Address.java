package fr.valnoren.boot.enterprise.util;

import fr.valnoren.boot.util.ValueType;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * The {@code Address} class represents a postal address, kept as written, one line per address line.
 *
 */
@EqualsAndHashCode
public class Address implements ValueType {

  private static final long serialVersionUID = 2248623136613821237L;

  private final String value;

  public Address(@NonNull String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }

}
