/*
 * Holder of the unit-price contract data-service contract. It cannot be instantiated, and pairs
 * the DataService client with its own checked exception type.
 */
package fr.valnoren.boot.enterprise.legal;

import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.enterprise.entity.UnitPriceContract;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class UnitPriceContractManager {

	/**
	 * Checked, so callers of the client must handle or declare it.
	 */
	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = -4807363539164246L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}

		public Exception(String message) {
			super(message);
		}
	}

	/**
	 * Binds the generic data service to UnitPriceContract entities and to this class's exception.
	 */
	public interface Client extends DataService<UnitPriceContract, UnitPriceContractManager.Exception> {
	}
}
