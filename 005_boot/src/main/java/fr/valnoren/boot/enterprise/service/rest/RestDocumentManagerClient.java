/*
 * Talks to a remote document manager: data-service calls come from RestDataServiceClient, and the
 * document methods drive its HTTP client through getClient(). Downloads fetch by GET into a local
 * file path, uploads POST a local file as the "file" part, and deletion sends the ids by DELETE.
 * Failed responses become DocumentManager exceptions through the mapper given to the superclass.
 */
package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.enterprise.dms.DocumentInfo;
import fr.valnoren.boot.enterprise.dms.DocumentManager;
import fr.valnoren.boot.service.rest.RestDataServiceClient;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpMethod;

import java.net.URL;
import java.nio.file.Paths;
import java.util.List;

import lombok.NonNull;

public class RestDocumentManagerClient
		extends RestDataServiceClient<DocumentInfo, DocumentManager.Exception>
		implements DocumentManager.Client {

	public RestDocumentManagerClient(
			@NonNull URL serviceUrl,
			HttpClient.RequestTransformer requestTransformer) {

		// Status 401 or 403 yields AuthorizationException; any other failure, such as 500, yields
		// a plain Exception carrying the response status message.
		super(DocumentInfo.class, serviceUrl,
				response -> (response.getStatusCode() == 401 || response.getStatusCode() == 403)
						? new DocumentManager.AuthorizationException()
						: new DocumentManager.Exception(response.getStatusMessage()),
				requestTransformer);
	}

	@Override
	public void downloadDocument(@NonNull String id, @NonNull String path,
			String version, boolean checkOut, boolean attachment)
			throws DocumentManager.Exception {

		// Booleans are sent as "true" or "false", and version is the only parameter not
		// null-checked here.
		getClient().download(HttpMethod.GET, RestDocumentManagerRoutes.SERVE_DOCUMENT,
				MultiValueMap.of(
						"id", id,
						"checkOut", Boolean.toString(checkOut),
						"version", version,
						"attachment", Boolean.toString(attachment)),
				Paths.get(path));
	}

	@Override
	public void downloadDocumentArchive(@NonNull List<String> ids, String path,
			boolean checkOut, boolean attachment)
			throws DocumentManager.Exception {

		// A linked map keeps the parameters in insertion order and is sized for its three keys.
		MultiValueMap<String, String> parameters = new MultiValueLinkedHashMap<>(3);

		// Every id is added under the single key "ids".
		parameters.addAll("ids", ids);
		parameters.add("checkOut", Boolean.toString(checkOut));
		parameters.add("attachment", Boolean.toString(attachment));

		getClient().download(HttpMethod.GET,
				RestDocumentManagerRoutes.SERVE_DOCUMENT_ARCHIVE,
				parameters,
				Paths.get(path));
	}

	@Override
	public void uploadDocument(String path, boolean checkIn)
			throws DocumentManager.Exception {

		// No response body is expected, hence Void.class; the archive upload below works the same
		// way.
		getClient().upload(HttpMethod.POST, RestDocumentManagerRoutes.STORE_DOCUMENT,
				MultiValueMap.of("checkIn", Boolean.toString(checkIn)),
				"file", Paths.get(path), Void.class);
	}

	@Override
	public void uploadDocumentArchive(String path, boolean checkIn)
			throws DocumentManager.Exception {

		getClient().upload(HttpMethod.POST, RestDocumentManagerRoutes.STORE_DOCUMENT_ARCHIVE,
				MultiValueMap.of("checkIn", Boolean.toString(checkIn)),
				"file", Paths.get(path), Void.class);
	}

	@Override
	public void deleteDocuments(List<String> ids)
			throws DocumentManager.Exception {

		// The ids are sent under one "ids" key, as for archive downloads.
		MultiValueMap<String, String> queryParameterMap = new MultiValueLinkedHashMap<>(1);
		queryParameterMap.addAll("ids", ids);

		getClient().delete(RestDocumentManagerRoutes.DELETE_DOCUMENTS, queryParameterMap, Void.class);
	}
}
