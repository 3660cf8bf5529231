package fr.valnoren.boot.enterprise.entity;

/**
 * <p>
 * Enterprise type enumeration.
 * </p>
 */
public enum EnterpriseType {
	/**
	 * Declaration order sets ordinal() and compareTo(), so UNKNOWN sorts lowest.
	 */
	UNKNOWN, SOLE_PROPRIETORSHIP, PARTNERSHIP, PRIVATE_LIMITED, PUBLIC_LIMITED;
}
