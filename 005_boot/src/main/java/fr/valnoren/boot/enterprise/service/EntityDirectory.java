/*
 * Defines a queryable directory of entities and the static helpers that locate one by id. On first
 * use, get(id) builds a provider over the "serviceDirectory" component inside a time-expiring
 * in-memory cache. It then looks up the ServiceInfo whose uid matches and builds a
 * RestEntityDirectoryClient at that service's URL, with getEntityType choosing the entity class
 * from the same uid. An optional security token becomes a bearer authorization request
 * transformer. findItem is derived from executeQuery, so implementations only need to supply
 * querying.
 */
package fr.valnoren.boot.enterprise.service;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.data.DataProvider;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.data.cache.InMemoryDataCache;
import fr.valnoren.boot.data.cache.TimeExpiringDataCache;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.provider.CachedDataProvider;
import fr.valnoren.boot.enterprise.entity.Entity;
import fr.valnoren.boot.enterprise.entity.ServiceInfo;
import fr.valnoren.boot.enterprise.entity.impl.SimpleContractualizable;
import fr.valnoren.boot.enterprise.entity.impl.SimpleEnterprise;
import fr.valnoren.boot.enterprise.entity.impl.SimpleEntity;
import fr.valnoren.boot.enterprise.entity.impl.SimpleLocation;
import fr.valnoren.boot.enterprise.entity.impl.SimpleServiceInfo;
import fr.valnoren.boot.enterprise.entity.impl.SimpleTender;
import fr.valnoren.boot.enterprise.entity.impl.SimpleUnitPriceContract;
import fr.valnoren.boot.enterprise.service.rest.RestEntityDirectoryClient;
import fr.valnoren.boot.functional.Lazy;
import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.security.SecurityToken;
import fr.valnoren.boot.time.Duration;
import fr.valnoren.boot.web.http.HttpAuthorization;
import fr.valnoren.boot.web.http.HttpClient;

import java.util.Optional;

import lombok.NonNull;

public interface EntityDirectory<T extends Entity> extends DataService<T, EntityDirectory.Exception>, DataProvider<T> {

	/**
	 * Directory ids recognised by getEntityType; the match is exact and case-sensitive.
	 */
	static final String SERVICE = "service";
	static final String LOCATION = "location";
	static final String ENTERPRISE = "enterprise";
	static final String CONTRACTUALIZABLE = "contractualizable";
	static final String UNIT_PRICE_CONTRACT = "unitPriceContract";
	static final String TENDER = "tender";
	// Service directory lookups are cached for ten minutes
	@SuppressWarnings("unchecked")
	static final Lazy<DataProvider<ServiceInfo>, EntityDirectory.Exception> LAZY_SERVICE_INFO_PROVIDER
		= new Lazy<>(() -> (DataProvider<ServiceInfo>) new CachedDataProvider<>(
				(DataProvider<ServiceInfo>) Component.get("serviceDirectory", EntityDirectory.class),
				new TimeExpiringDataCache(new InMemoryDataCache(), new Duration(600000L)))
		);

	/**
	 * Within this interface an unqualified Exception refers to this nested type, so the throws
	 * clauses and the catch in findItem deal with it, not with java.lang.Exception.
	 */
	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = 1355897044006884416L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}

		public Exception(String message) {
			super(message);
		}
	}

	public static class EntityDirectoryNotFoundException
			extends Exception {

		private static final long serialVersionUID = 1355897044006884417L;

		public EntityDirectoryNotFoundException(String directoryId) {
			super("Unable to find directory with ID \"" + directoryId + "\".");
		}
	}

	/**
	 * Client and Service add no members to EntityDirectory.
	 */
	public interface Client<T extends Entity> extends EntityDirectory<T> {

	}

	public interface Service<T extends Entity> extends EntityDirectory<T> {

	}

	/**
	 * Falls back to SimpleEntity for any unlisted id; for example "unitPriceContract" gives
	 * SimpleUnitPriceContract while "UnitPriceContract" gives SimpleEntity.
	 */
	static Class<? extends Entity> getEntityType(@NonNull String directoryId) {

		if (directoryId.equals(SERVICE)) {
			return SimpleServiceInfo.class;
		}
		else if (directoryId.equals(LOCATION)) {
			return SimpleLocation.class;
		}
		else if (directoryId.equals(ENTERPRISE)) {
			return SimpleEnterprise.class;
		}
		else if (directoryId.equals(CONTRACTUALIZABLE)) {
			return SimpleContractualizable.class;
		}
		else if (directoryId.equals(UNIT_PRICE_CONTRACT)) {
			return SimpleUnitPriceContract.class;
		}
		else if (directoryId.equals(TENDER)) {
			return SimpleTender.class;
		}
		else {
			return SimpleEntity.class;
		}
	}

	/**
	 * The cast is unchecked, so the caller's T must be compatible with the class getEntityType
	 * picks for the service uid.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Entity> EntityDirectory<T> get(
			@NonNull ServiceInfo serviceInfo,
			HttpClient.RequestTransformer requestTransformer) {

		return new RestEntityDirectoryClient<>(
				(Class<T>) getEntityType(serviceInfo.getUid()),
				serviceInfo.getUrl(),
				requestTransformer);
	}

	static <T extends Entity> EntityDirectory<T> get(String id) throws Exception {

		// The cast selects the RequestTransformer overload, since a bare null would match both
		// two-argument overloads.
		return get(id, (HttpClient.RequestTransformer) null);
	}

	static <T extends Entity> EntityDirectory<T> get(String id, SecurityToken securityToken) throws Exception {

		// A null token gives a null transformer; otherwise requests carry a bearer authorization
		// built from the token.
		return get(id, (securityToken != null)
				? HttpClient.RequestTransformer.forAuthorization(HttpAuthorization.bearer(securityToken))
				: null);
	}

	static <T extends Entity> EntityDirectory<T> get(
			@NonNull String id, HttpClient.RequestTransformer requestTransformer)
			throws Exception {

		try {
			// An unknown id throws EntityDirectoryNotFoundException unchanged, which already fits
			// the throws clause.
			return get(LAZY_SERVICE_INFO_PROVIDER.get()
					.findItem(id)
					.orElseThrow(() -> new EntityDirectoryNotFoundException(id)),
					requestTransformer);
		}
		catch (Rethrowable ex) {
			// A Rethrowable raised while resolving is unwrapped, and its cause is wrapped in an
			// Exception that names the directory id.
			throw new Exception("Unable to get directory \"" + id + "\".", ex.getCause());
		}
	}

	/**
	 * Builds a query limited to one result whose uid equals the given value, so a missing uid
	 * gives an empty Optional; the checked Exception from executeQuery is rethrown as
	 * IllegalStateException because this override declares no checked exceptions.
	 */
	@Override
	default Optional<T> findItem(@NonNull String uid) {

		try {
			return executeQuery(DataQuery.<T>builder()
					.take(1L)
					.where(new ComparisonExpression("uid", ComparisonOperator.EQUALS, uid))
					.build())
					.stream()
					.findFirst();
		}
		catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
}
