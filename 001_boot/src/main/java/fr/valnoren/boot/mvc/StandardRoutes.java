/*
 * Route path constants for controllers: CREATE, EDIT, SAVE and DELETE are request-mapping
 * suffixes, and LIST is the redirect target after an edition.
 */
package fr.valnoren.boot.mvc;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Lombok makes the only constructor private, so this constants holder cannot be instantiated.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class StandardRoutes {

    public static final String HOME = "/";
    public static final String PARENT = "/..";
    public static final String ERROR = "/error";
    /**
     * Empty, so it adds no path segment of its own.
     */
    public static final String LIST = "";
    public static final String CREATE = "/create";
    public static final String SHOW = "/show";
    public static final String EDIT = "/edit";
    public static final String SAVE = "/save";
    public static final String DELETE = "/delete";
    public static final String STORE = "/store";
    public static final String SERVE = "/serve";
    public static final String IMPORT = "/import";
    public static final String EXPORT = "/export";

}
