package fr.valnoren.boot.service.rest;

import static lombok.AccessLevel.PRIVATE;

import lombok.NoArgsConstructor;

/**
 * A type in which all elements of the route exposed by the REST operation history service are defined.
 */
@NoArgsConstructor(access = PRIVATE)
public final class RestOperationHistoryServiceRoutes {

  /**
   * The route to be invoked to retrieve an operation result, if any.
   */
  public static final String GET_OPERATION_RESULT = "/get-operation-result";

  /**
   * The route to be invoked to retrieve operation results.
   */
  public static final String GET_OPERATION_RESULTS = "/get-operation-results";
}
