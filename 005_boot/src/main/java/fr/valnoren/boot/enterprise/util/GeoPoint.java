/*
 * Parses a "latitude,longitude" text in decimal degrees into two doubles, rejects malformed or
 * out-of-range input with one InvalidFormatException, and prints the pair back joined by a comma.
 */
package fr.valnoren.boot.enterprise.util;

import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.util.ValueType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * The {@code GeoPoint} class represents geographical coordinates, written "latitude,longitude" in
 * decimal degrees.
 *
 */
@Getter
@EqualsAndHashCode
public class GeoPoint implements ValueType {

  private static final long serialVersionUID = 2248623136613821238L;

  private final double latitude;
  private final double longitude;

  public GeoPoint(@NonNull String value) throws InvalidFormatException {

    String[] parts = value.split(",");

    try {
      // A wrong part count is turned into a NumberFormatException so that it shares the single
      // catch below; for example, "1,2,3" splits into three parts and fails.
      if (parts.length != 2) {
        throw new NumberFormatException();
      }
      latitude = Double.parseDouble(parts[0].trim());
      longitude = Double.parseDouble(parts[1].trim());
    } catch (NumberFormatException ex) {
      throw new InvalidFormatException(getClass().getSimpleName().toLowerCase(), value);
    }

    // The bounds are inclusive, so "90,-180" passes and "90.5,0" fails.
    if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
      throw new InvalidFormatException(getClass().getSimpleName().toLowerCase(), value);
    }

  }

  @Override
  public String toString() {
    // Double.toString is applied to each part, so " 47.2 , -1.55" prints as "47.2,-1.55" and "1,2"
    // prints as "1.0,2.0".
    return latitude + "," + longitude;
  }

}
