/*
 * Holds the path constants of the document vault REST service: BASE is the service root, and the
 * other constants are endpoint paths appended to it, matching the literals that
 * RestDocumentVaultClient sends. Lombok's UtilityClass makes the fields static.
 */
package fr.valnoren.boot.enterprise.service.rest;

import lombok.experimental.UtilityClass;

@UtilityClass
public class RestDocumentVaultRoutes
{
	public final String BASE = "/service/rest/document-vault";

	public final String GET_ENCRYPTED_DOCUMENT_ARCHIVE_INFOS = "/get-encrypted-document-archive-infos";

	public final String SERVE_DOCUMENT_ARCHIVE = "/serve-document-archive";

	public final String BEGIN_DOCUMENT_STORAGE = "/begin-document-storage";

	public final String STORE_DOCUMENT = "/store-document";

	public final String LIST_DOCUMENTS = "/list-documents";

	public final String DELETE_DOCUMENT = "/delete-document";

	public final String END_DOCUMENT_STORAGE = "/end-document-storage";
}
