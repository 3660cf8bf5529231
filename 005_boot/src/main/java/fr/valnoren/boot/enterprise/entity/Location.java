package fr.valnoren.boot.enterprise.entity;

import fr.valnoren.boot.enterprise.util.GeoPoint;

/**
 * <p>
 * {@link Location} describing a geographical area.
 * </p>
 * 
 * <p>
 * An area is a zone with a zip code.
 * </p>
 */
public interface Location extends Entity {
  /**
   * <p>
   * Returns the area type.
   * </p>
   * 
   * <p>
   * This could be actual city, district, country, continent, ...
   * </p>
   * 
   * @return the area type.
   */
  public String getType();

  /**
   * <p>
   * Returns the zip code.
   * </p>
   * 
   * @return the zip code.
   */
  public String getZipCode();

  /**
   * <p>
   * Returns the coordinates.
   * </p>
   * 
   * @return the coordinates.
   */
  public GeoPoint getCoordinates();
}
