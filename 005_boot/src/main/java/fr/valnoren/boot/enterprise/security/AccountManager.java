/*
 * Authenticates an account within a branch by id and password. A non-matching account is reported
 * as null, while failures to check are reported through the checked Exception. Client adds no
 * methods of its own.
 */
package fr.valnoren.boot.enterprise.security;

import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.security.Account;

public interface AccountManager {
    /**
     * Checked, which keeps failures to authenticate apart from the null result for a non-matching
     * account.
     */
    class Exception extends java.lang.Exception {
        private static final long serialVersionUID = -4807263139164259L;

        public Exception(String message, Throwable cause) {
            super(message, cause);
        }

        public Exception(String message) {
            super(message);
        }
    }

    /**
     * Returns the account matching the id and password, or null when none does.
     */
    Account authenticate(Branch branch, String accountId, String accountPassword) throws Exception;

    /**
     * Same contract as AccountManager, as a separate type for client-side implementations.
     */
    interface Client extends AccountManager {}
}
