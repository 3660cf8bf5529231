package fr.valnoren.boot.enterprise.logging;

public interface EventLogManager {
    /**
     * Unchecked, so the filtered and application-stamped managers pass it on without declaring it.
     */
    class Exception extends RuntimeException {
        private static final long serialVersionUID = -4807263139164257L;

        public Exception(String message, Throwable cause) {
            super(message, cause);
        }

        public Exception(String message) {
            super(message);
        }
    }

    void log(EventLog eventLog) throws Exception;

    interface Client extends EventLogManager {}
}
