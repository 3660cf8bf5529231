package fr.valnoren.boot.service.rest;

import static lombok.AccessLevel.PROTECTED;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.Getter;
import lombok.NonNull;

/**
 * A REST client implementation of {@link DataService}.
 * 
 * @param <T>  The type of data returned by query execution.
 * @param <E>  The exception type thrown by services.
 */
@Getter(value = PROTECTED)
public class RestDataServiceClient<T, E extends Exception> implements DataService<T, E> {

  /**
   * The REST web service client.
   */
  private final RestWebClient<E> client;

  /**
   * A type reference identifying returned data.
   */
  private final ParameterizedTypeReference<?> resultTypeReference;

  /**
   * Creates a new client of data REST service, exposed at the default route.
   * 
   * @param resultType         A class reference to the type of the data returned by query execution.
   * @param serviceUrl         The service URL.
   * @param errorMapper        The {@link RestError} mapper to be used to validate or reject request responses.
   * @param requestTransformer An object which transforms requests before they are sent.
   */
  public RestDataServiceClient(
      @NonNull Class<? extends T> resultType,
      @NonNull URL serviceUrl,
      @NonNull RestError.Mapper<E> errorMapper,
      HttpClient.RequestTransformer requestTransformer) {
    // The request transformer is not null-checked and is passed to the factory as given.
    this.client = Component.get(RestWebClientFactory.class).create(serviceUrl, errorMapper, requestTransformer);
    // The body is read as a Result parameterized with resultType, so the query result items are
    // typed as resultType rather than left as a raw Result.
    this.resultTypeReference = ParameterizedTypeReference.forGenericType(DataQuery.Result.class, resultType);
  }

  @Override
  public DataQuery.Result<T> executeQuery(@NonNull DataQuery<T> query) throws E {
    // The unchecked cast matches how resultTypeReference was built. mapQuery runs before the query
    // is formatted into the "query" GET parameter, and mapResult runs after deserialization.
    return mapResult((DataQuery.Result<T>) client.get(
        getExecuteQueryRoute(),
        MultiValueMap.of("query", mapQuery(query).format()),
        resultTypeReference));
  }

  /**
   * Returns the route to be invoked to execute queries.
   * 
   * @return The query execution route.
   */
  protected String getExecuteQueryRoute() {
    // Subclasses override this when the service is exposed on another route.
    return RestDataServiceRoutes.EXECUTE_QUERY;
  }

  /**
   * Maps a query before sending it for execution.
   * 
   * @param query The query to be executed.
   * 
   * @return The resulting query.
   */
  protected DataQuery<T> mapQuery(DataQuery<T> query) {
    // Identity by default; subclasses may rewrite the query before it is sent.
    return query;
  }

  /**
   * Maps the query result.
   * 
   * @param result The query result.
   * 
   * @return The mapped query result.
   */
  protected DataQuery.Result<T> mapResult(DataQuery.Result<T> result) {
    // Identity by default; subclasses may post-process the deserialized result.
    return result;
  }
}
