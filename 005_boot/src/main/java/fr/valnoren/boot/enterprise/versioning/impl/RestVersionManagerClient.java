/*
 * Answers version questions for a product. The running application's own version comes from the
 * application context. The latest version for a branch and product is fetched from a remote
 * version manager service as text and parsed into a Version. Errors from the service and from
 * parsing both surface as VersionManager.Exception.
 */
package fr.valnoren.boot.enterprise.versioning.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.versioning.VersionManager;
import fr.valnoren.boot.spring.ApplicationContext;
import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.util.Version;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.NonNull;

public class RestVersionManagerClient implements VersionManager.Client {

    private final RestWebClient<VersionManager.Exception> client;

    public RestVersionManagerClient(@NonNull URL serviceUrl) {
        this.client = Component.get(RestWebClientFactory.class).create(serviceUrl, RestWebClient.ErrorMapper.from(VersionManager.Exception::new));
    }

    @Override
    public Version getCurrentVersion() throws VersionManager.Exception {
        // This value comes locally, without calling the remote service.
        return ApplicationContext.getApplicationVersion();
    }

    @Override
    public Version getLastVersion(@NonNull String branchId, @NonNull String productRid) throws VersionManager.Exception {
        try {
            // The service replies with a plain string, which the Version constructor parses. A
            // reply it cannot parse throws InvalidFormatException.
            return new Version(this.client.get(RestVersionManagerRoutes.GET_LAST_VERSION, MultiValueMap.of("branchId",
                    branchId, "productRid", productRid), String.class));
        } catch (InvalidFormatException ex) {
            // A parse failure is rethrown with only its localized message, so callers see one
            // exception type for both remote and format errors.
            throw new VersionManager.Exception(ex.getLocalizedMessage());
        }
    }
}
