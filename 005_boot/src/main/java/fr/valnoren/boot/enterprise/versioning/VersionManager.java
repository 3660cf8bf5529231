/*
 * Declares how to look up the last version of an application on a branch, and adds a marker Client
 * sub-interface.
 */
package fr.valnoren.boot.enterprise.versioning;

import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.util.Version;

public interface VersionManager {
	class Exception extends java.lang.Exception {
		private static final long serialVersionUID = -4807263139164261L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}

		public Exception(String message) {
			super(message);
		}
	}

	/**
	 * Inside this interface, Exception names the nested class, so callers must catch
	 * VersionManager.Exception rather than any checked exception.
	 */
	Version getLastVersion(Branch branch, Application application) throws Exception;

	interface Client extends VersionManager {}
}
