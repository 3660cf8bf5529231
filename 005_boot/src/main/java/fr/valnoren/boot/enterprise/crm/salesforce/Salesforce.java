package fr.valnoren.boot.enterprise.crm.salesforce;

import java.net.URL;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holds the exception, entity and connection types shared by the Salesforce clients.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Salesforce {
    public static class Exception extends java.lang.Exception {
        private static final long serialVersionUID = -4807263139164255L;

        public Exception(String message, Throwable cause) {
            super(message, cause);
        }

        public Exception(String message) {
            super(message);
        }
    }

    /**
     * Fields common to every Salesforce object read back from a query.
     */
    @Data
    public static class Entity {
        private String id;
        private String name;
    }

    public interface Service {
        Session openSession(URL queryUrl, String userName, String password) throws Exception;
    }

    public interface Session {
        /**
         * Runs a SOQL query and reads each returned record as the given type.
         */
        <T extends Entity> List<T> executeQuery(String soql, Class<T> type) throws Exception;
    }
}
