package fr.valnoren.boot.service.rest;

import static lombok.AccessLevel.PRIVATE;

import lombok.NoArgsConstructor;

/**
 * A type in which all elements of the route exposed by the REST data service are defined.
 */
@NoArgsConstructor(access = PRIVATE)
public final class RestDataServiceRoutes {

  /**
   * The route to be invoked to execute queries.
   */
  public static final String EXECUTE_QUERY = "/execute-query";
}
