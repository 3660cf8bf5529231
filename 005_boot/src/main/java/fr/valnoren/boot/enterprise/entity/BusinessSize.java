package fr.valnoren.boot.enterprise.entity;

/**
 * <p>
 * Business size enumeration.
 * </p>
 */
public enum BusinessSize {
	/**
	 * Declaration order sets ordinal() and compareTo(), so UNKNOWN sorts lowest.
	 */
	UNKNOWN, SMALL, MEDIUM, BIG;
}
