package fr.valnoren.boot.enterprise.entity;

import java.net.URL;

/**
 * <p>
 * {@link ServiceInfo Service information} describing a service endpoint.
 * </p>
 */
public interface ServiceInfo extends Entity {
  /**
   * <p>
   * Returns the service URL.
   * </p>
   * 
   * @return the service URL.
   */
  public URL getUrl();

  /**
   * <p>
   * Returns the service status, i.e. whether the service is open or not.
   * </p>
   * 
   * @return {@code true} if the service is open, {@code false} otherwise.
   */
  public boolean isOpen();
}
