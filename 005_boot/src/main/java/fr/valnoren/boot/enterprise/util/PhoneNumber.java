package fr.valnoren.boot.enterprise.util;

import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.util.ValueType;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * The {@code PhoneNumber} class represents a phone number: digits, an optional leading '+', and
 * spaces, dots or dashes between the digits, as written.
 *
 */
@EqualsAndHashCode
public class PhoneNumber implements ValueType {

  private static final long serialVersionUID = 2248623136613821236L;

  private final String value;

  public PhoneNumber(@NonNull String value) throws InvalidFormatException {

    if (!value.matches("\\+?[0-9]([0-9 .-]*[0-9])?")) {
      throw new InvalidFormatException(getClass().getSimpleName().toLowerCase(), value);
    }

    this.value = value;

  }

  @Override
  public String toString() {
    return value;
  }

}
