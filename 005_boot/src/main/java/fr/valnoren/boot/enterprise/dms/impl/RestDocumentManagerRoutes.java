/*
 * Path constants for the REST document manager service. RestDocumentManagerClient passes each
 * operation route to its RestWebClient for queries, downloads, uploads and deletions.
 */
package fr.valnoren.boot.enterprise.dms.impl;

import lombok.experimental.UtilityClass;

/**
 * REST {@link fr.valnoren.boot.enterprise.dms.DocumentManager} service API routes.
 */
@UtilityClass
public class RestDocumentManagerRoutes
{
	public static final String BASE = "/service/rest/document-manager";

	/**
	 * Operation routes are relative paths that begin with a slash.
	 */
	public static final String EXECUTE_QUERY = "/execute";
	public static final String SERVE_DOCUMENT = "/serve-document";
	public static final String SERVE_DOCUMENT_ARCHIVE = "/serve-document-archive";
	public static final String STORE_DOCUMENT = "/store-document";
	public static final String STORE_DOCUMENT_ARCHIVE = "/store-document-archive";
	public static final String DELETE_DOCUMENTS = "/delete-documents";
}
