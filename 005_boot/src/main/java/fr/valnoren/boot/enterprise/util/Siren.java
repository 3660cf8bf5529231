package fr.valnoren.boot.enterprise.util;

import fr.valnoren.boot.Characters;
import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.util.ValueType;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * The {@code Siren} class represents a SIREN, a unique identification assigned to each French company.
 * <p>
 * The SIREN is a sequence of nine figures, the last of which is a control key calculated by the means of
 * the Luhn algorithm for control keys.
 *
 */
@EqualsAndHashCode
public class Siren implements ValueType {

  private static final long serialVersionUID = 2248623136613821233L;

  public static final int LENGTH = 9;
  private static final String LA_POSTE_VALUE = "356000000";

  private final String value;

  /**
   * Subclasses may override the length. The key check still runs over every character, whatever
   * the length.
   */
  protected int getLength() {
    return LENGTH;
  }

  /**
   * Parses the specified {@link String} to build a {@code Siren} instance.
   *
   * @param value the {@link String} to parse
   * @throws NullPointerException if {@code value} is {@code null}
   * @throws InvalidFormatException if {@code value} is not a valid {@code Siren}
   */
  public Siren(@NonNull String value) throws InvalidFormatException {

    if (!parseValue(value)) {
      throw new InvalidFormatException(getClass().getSimpleName().toLowerCase(), value);
    }

    this.value = value;

  }

  private boolean parseValue(String value) {

    if (value.length() != getLength()) {
      return false;
    }

    // The constant is nine characters long, so this matches only that exact value. That value is
    // accepted without the key check.
    if (value.startsWith(LA_POSTE_VALUE)) {
      return true;
    }

    int sum = 0;
    boolean alternate = false;

    // Luhn check from the rightmost digit. Every second digit is doubled, and 9 is taken off
    // results above 9. Example: 123456782 sums to 40, so it is valid.
    for (int i = value.length() - 1; i >= 0; --i) {

      char ch = value.charAt(i);

      if (!Characters.isAsciiDigit(ch)) {
        return false;
      }

      int n = Character.getNumericValue(ch);

      int t = 2 * n;
      sum += alternate ? (t > 9 ? t - 9 : t) : n;

      alternate = !alternate;

    }

    return sum % 10 == 0;

  }

  @Override
  public String toString() {
    return value;
  }

}
