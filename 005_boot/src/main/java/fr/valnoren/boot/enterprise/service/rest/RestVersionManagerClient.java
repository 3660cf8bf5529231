package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.enterprise.versioning.VersionManager;
import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.util.Version;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.SimpleRestWebClient;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;

/**
 * An implementation of the {@link VersionManager.Client} interface using an internal client to
 * access a REST based version manager web service.
 *
 */
public class RestVersionManagerClient
        implements VersionManager.Client
{
    // -----------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------
    private final RestWebClient<VersionManager.Exception> client;

    // -----------------------------------------------------------------------------
    // Implementation
    // -----------------------------------------------------------------------

    /**
     * Builds a new REST based version manager client.
     *
     * @param serviceUrl         the URL of the version manager service
     * @param requestTransformer an eventual request header updater
     */
    public RestVersionManagerClient(
        @NonNull URL serviceUrl,
        HttpClient.RequestTransformer requestTransformer )
    {
        // String replies need a custom reader, because the service sends them as quoted text while
        // Version must get the bare text.
        this.client = new SimpleRestWebClient<VersionManager.Exception>(
                serviceUrl, RestError.createMapper( VersionManager.class ), requestTransformer )
                      {
            @Override
            @SuppressWarnings( "unchecked" )
            public <T> HttpClient.ContentReader<T> createObjectReader( @NonNull Class<? extends T> returnType )
            {
                // Is a string expected ?
                return returnType != String.class
                        // No, so uses the default method.
                               ? super.createObjectReader( returnType )
                               // Yes, so reads the text and strips its surrounding quotes.
                               : ( HttpClient.ContentReader<T> )( HttpClient.ContentReader<String> )( inputStream -> {
                                   // The body is always decoded as UTF-8.
                                   String s = HttpClient.ContentReader
                                           .forText( StandardCharsets.UTF_8 ).read( inputStream );
                                   // If the text is at least two characters long and starts with a
                                   // quote, the first and last characters are dropped, and the
                                   // last one is not checked. For example "1.2.3" becomes 1.2.3,
                                   // while a lone quote stays as is.
                                   return s.length() >= 2 && s.charAt( 0 ) == '"'
                                              ? s.substring( 1, s.length() - 1 ) : s;
                               } );
            }
        };
    }

    @Override
    public Version getLastVersion(
            @NonNull Branch branch, @NonNull Application application )
            throws VersionManager.Exception
    {
        // Text that Version cannot parse becomes a VersionManager.Exception that keeps only the
        // message.
        try {
            // Invokes the REST service.
            return new Version(
                    this.client.get( RestVersionManagerRoutes.GET_LAST_VERSION,
                                     MultiValueMap.of( "branch",
                                                       branch.name(),
                                                       "application",
                                                       application.name() ),
                                     String.class ) );
        } catch ( InvalidFormatException ex ) {
            throw new VersionManager.Exception( ex.getLocalizedMessage() );
        }
    }
}
