/*
 * Holds the document manager REST base path and the routes RestDocumentManagerClient uses: two GET
 * downloads, two POST uploads and one DELETE; the private constructor blocks instantiation.
 */
package fr.valnoren.boot.enterprise.service.rest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RestDocumentManagerRoutes {

	public static final String BASE = "/service/rest/document-manager";
	public static final String SERVE_DOCUMENT = "/serve-document";
	public static final String SERVE_DOCUMENT_ARCHIVE = "/serve-document-archive";
	public static final String STORE_DOCUMENT = "/store-document";
	public static final String STORE_DOCUMENT_ARCHIVE = "/store-document-archive";
	public static final String DELETE_DOCUMENTS = "/delete-documents";
}
