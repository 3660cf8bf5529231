/*
 * Defines license lookup per branch, application, account and feature, plus the checked exceptions
 * those lookups throw. The default usage check fetches the license and asks whether it is valid.
 */
package fr.valnoren.boot.enterprise.licensing;

import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.web.http.HttpResponseStatus;

import java.net.HttpURLConnection;

public interface LicenseManager
{
    /**
     * Shadows java.lang.Exception, so inside this interface and the classes implementing it, a
     * bare throws Exception names this type.
     */
    class Exception extends java.lang.Exception
    {
        private static final long serialVersionUID = -4807263139164253L;

        public Exception( String message, Throwable cause )
        {
            super( message, cause );
        }

        public Exception( String message )
        {
            super( message );
        }
    }

    /**
     * ERROR_MESSAGE concatenates to "#1 Unable to find license.", the same text as the
     * annotation's message.
     */
    @HttpResponseStatus( code = HttpURLConnection.HTTP_NOT_FOUND, message = "#1 Unable to find license." )
    class LicenseNotFoundException extends Exception
    {
        private static final long serialVersionUID = 6908029191240199345L;

        public static final String ERROR_CODE = "#1";

        public static final String ERROR_MESSAGE = ERROR_CODE + " Unable to find license.";

        public LicenseNotFoundException()
        {
            super( ERROR_MESSAGE );
        }
    }

    /**
     * A missing license gives false; any other LicenseManager.Exception from getLicense propagates
     * to the caller.
     */
    default boolean isUsageAllowed( Branch branch, Application application, String accountId, String featureId ) throws Exception
    {
        try
        {
            return getLicense( branch, application, accountId, featureId ).isValid();
        }
        catch ( LicenseNotFoundException ex )
        {
            return false;
        }
    }

    License getLicense( Branch branch, Application application, String accountId, String featureId ) throws Exception;

    interface Service extends LicenseManager {}

    interface Client extends LicenseManager {}
}
