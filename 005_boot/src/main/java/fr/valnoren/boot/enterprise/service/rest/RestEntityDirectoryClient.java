/*
 * Exposes a typed entity directory over REST by reusing the generic data service client, passing
 * it the entity class, the service URL, an error mapper built for EntityDirectory exceptions and
 * the request transformer.
 */
package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.enterprise.entity.Entity;
import fr.valnoren.boot.enterprise.service.EntityDirectory;
import fr.valnoren.boot.service.rest.RestDataServiceClient;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;

import java.net.URL;

public class RestEntityDirectoryClient<T extends Entity> extends RestDataServiceClient<T, EntityDirectory.Exception> implements EntityDirectory.Client<T>
{
	public RestEntityDirectoryClient(Class<T> entityType, URL serviceUrl, HttpClient.RequestTransformer requestTransformer)
	{
		super(entityType, serviceUrl, RestError.createMapper(EntityDirectory.class), requestTransformer);
	}
}
