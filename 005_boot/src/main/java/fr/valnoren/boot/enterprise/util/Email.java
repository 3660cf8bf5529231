package fr.valnoren.boot.enterprise.util;

import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.util.ValueType;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * The {@code Email} class represents an email address, a local part and a domain joined by '@'.
 *
 */
@EqualsAndHashCode
public class Email implements ValueType {

  private static final long serialVersionUID = 2248623136613821235L;

  private final String value;

  public Email(@NonNull String value) throws InvalidFormatException {

    int index = value.lastIndexOf('@');

    if (index <= 0 || index == value.length() - 1 || value.chars().anyMatch(Character::isWhitespace)) {
      throw new InvalidFormatException(getClass().getSimpleName().toLowerCase(), value);
    }

    this.value = value;

  }

  @Override
  public String toString() {
    return value;
  }

}
