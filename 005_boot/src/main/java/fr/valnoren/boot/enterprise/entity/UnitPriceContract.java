package fr.valnoren.boot.enterprise.entity;

/**
 * <p>
 * {@link Contractualizable} contract whose works are paid at unit prices.
 * </p>
 */
public interface UnitPriceContract extends Contractualizable {
}
