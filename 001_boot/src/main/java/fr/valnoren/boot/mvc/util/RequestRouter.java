package fr.valnoren.boot.mvc.util;

import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Provides access to the request mapping path of a controller
 */
public interface RequestRouter {
  /**
   * Gets the request mapping associated with the implementor class.
   *
   * @return The request mapping
   */
  default String getRequestMapping() {
    var value = this.getClass().getAnnotationsByType(RequestMapping.class);
    if (value.length == 0)
      return "";

    final var requestMapping = value[0];
    final var paths = requestMapping.path().length != 0 ? requestMapping.path() : requestMapping.value();

    return paths.length != 0 ? paths[0] : "";
  }
}
