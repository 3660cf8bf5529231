package fr.valnoren.boot.enterprise.entity;

import fr.valnoren.boot.enterprise.util.Address;
import fr.valnoren.boot.enterprise.util.Siret;

import java.time.LocalDate;

/**
 * <p>
 * {@link Entity} describing an Enterprise <em>as a whole</em>.
 * </p>
 */
public interface Enterprise extends Entity {
  /**
   * <p>
   * Returns the enterprise type.
   * </p>
   * 
   * @return the enterprise type.
   */
  public EnterpriseType getType();

  /**
   * <p>
   * Returns the SIRET.
   * </p>
   * 
   * <p>
   * The SIRET is applicable for *France* enterprises only. Please check other countries regulations for Tax Payer identification.
   * </p>
   * 
   * @return the SIRET or {@code null} if not applicable.
   */
  public Siret getSiret();

  /**
   * <p>
   * Returns the Enterprise foundation date.
   * </p>
   * 
   * @return the Enterprise foundation date.
   */
  public LocalDate getFoundationDate();

  /**
   * <p>
   * Returns the Enterprise size.
   * </p>
   * 
   * @return the Enterprise size.
   */
  public BusinessSize getSize();

  /**
   * <p>
   * Returns the Enterprise un-official "commercial" address.
   * </p>
   * 
   * <p>
   * This address is somehow not reliable as it is neither the Head Quarter, nor the legal, nor the billing address.
   * </p>
   * 
   * @return the Enterprise un-official "commercial" address.
   */
  public Address getAddress();
}
