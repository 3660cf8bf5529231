package fr.valnoren.boot.enterprise.util;

import fr.valnoren.boot.text.InvalidFormatException;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * The {@code Siret} class represents a SIRET, the identification of a French company's establishment.
 * <p>
 * The SIRET is the SIREN followed by five figures; the Luhn key runs over all fourteen.
 *
 */
@EqualsAndHashCode(callSuper = true)
public class Siret extends Siren {

  private static final long serialVersionUID = 2248623136613821234L;

  public static final int LENGTH = 14;

  @Override
  protected int getLength() {
    return LENGTH;
  }

  public Siret(@NonNull String value) throws InvalidFormatException {
    super(value);
  }

}
