package fr.valnoren.boot.enterprise.dms.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.enterprise.dms.DocumentInfo;
import fr.valnoren.boot.enterprise.dms.DocumentManager;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpMethod;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;
import java.nio.file.Paths;
import java.util.List;

import lombok.NonNull;

/**
 * Default REST {@link DocumentManager} client implementation.
 */
public class RestDocumentManagerClient implements DocumentManager.Client
{
	private final RestWebClient<DocumentManager.Exception> client;

	/**
	 * @param serviceUrl         The URL of the document manager service.
	 * @param requestTransformer The transformer applied to each outgoing request.
	 */
	public RestDocumentManagerClient (URL serviceUrl, HttpClient.RequestTransformer requestTransformer)
	{
		// HTTP statuses 401 and 403 are mapped to AuthorizationException. Every other error status becomes a
		// plain DocumentManager.Exception carrying the server message.
		client = Component.get(RestWebClientFactory.class).create(serviceUrl, (statusCode, message) -> statusCode == 401 || statusCode == 403
						? new DocumentManager.AuthorizationException()
						: new DocumentManager.Exception(message),
				requestTransformer);
	}

	/**
	 * @param query The query to execute.
	 * @return The result of the query.
	 * @throws DocumentManager.Exception In case of failure.
	 */
	public DataQuery.Result<DocumentInfo> executeQuery (DataQuery<DocumentInfo> query) throws DocumentManager.Exception
	{
		// The whole query is sent as one "query" parameter, in the form produced by format().
		return client.get(RestDocumentManagerRoutes.EXECUTE_QUERY, MultiValueMap.of("query", query.format()), new ParameterizedTypeReference<DataQuery.Result<DocumentInfo>>() {});
	}

	/**
	 * @param id          The unique internal id of the document.
	 * @param path        The path to the file used to store the downloaded serialized content.
	 * @param version     An optional string to force a specific version of the document.
	 * @param checkOut    Set to {@code true} to check out the document.
	 * @param attachment  Set to {@code true} if the attachment is requested instead of the document itself.
	 * @throws DocumentManager.Exception In case of failure.
	 */
	@Override
	public void downloadDocument (@NonNull String id, @NonNull String path, String version, boolean checkOut, boolean attachment) throws DocumentManager.Exception
	{
		// The two flags are sent as the strings "true" or "false", and the response body is
		// written to the file at path.
		client.download(HttpMethod.GET, RestDocumentManagerRoutes.SERVE_DOCUMENT, true, MultiValueMap.of(
				"id", id,
				"checkOut", Boolean.toString(checkOut),
				"version", version,
				"attachment", Boolean.toString(attachment)),
				Paths.get(path));
	}

	/**
	 * @param ids         The unique internal IDs of the documents to download.
	 * @param path        The path to the file where the serialized archive of the requested documents will be saved.
	 * @param checkOut    Set to {@code true} to check out the documents.
	 * @param attachment  Set to {@code true} if the attachments are requested instead of the documents themselves.
	 * @see #downloadDocument(String, String, String, boolean, boolean)
	 */
	@Override
	public void downloadDocumentArchive (@NonNull List<String> ids, String path, boolean checkOut, boolean attachment) throws DocumentManager.Exception
	{
		// The initial capacity of 3 covers the keys ids, checkOut and attachment. The linked map
		// keeps them in insertion order.
		final MultiValueLinkedHashMap<String, String> parameters = new MultiValueLinkedHashMap<>(3);

		// All IDs are added as repeated values under the single "ids" key.
		parameters.addAll("ids", ids);
		parameters.add("checkOut", Boolean.toString(checkOut));

		parameters.add("attachment", Boolean.toString(attachment));

		client.download(HttpMethod.GET, RestDocumentManagerRoutes.SERVE_DOCUMENT_ARCHIVE, true, parameters, Paths.get(path));
	}

	/**
	 * @param path    The path to the file that contains the serialized content of the document to be stored.
	 * @param checkIn Set to {@code true} to check in the document.
	 */
	@Override
	public void uploadDocument (String path, boolean checkIn) throws DocumentManager.Exception
	{
		// The file is sent under the field name "file", and the response body is discarded.
		client.upload(HttpMethod.POST, RestDocumentManagerRoutes.STORE_DOCUMENT, MultiValueMap.of(
				"checkIn", Boolean.toString(checkIn)),
				"file", Paths.get(path),
				Void.class);
	}

	/**
	 * @param path    The path of the file that contains the serialized content of the document archive to be stored.
	 * @param checkIn Set to {@code true} to check in the documents.
	 * @throws DocumentManager.Exception In case of failure.
	 */
	@Override
	public void uploadDocumentArchive (String path, boolean checkIn) throws DocumentManager.Exception
	{
		client.upload(HttpMethod.POST, RestDocumentManagerRoutes.STORE_DOCUMENT_ARCHIVE, MultiValueMap.of(
				"checkIn", Boolean.toString(checkIn)),
				"file", Paths.get(path),
				Void.class);
	}

	/**
	 * @throws DocumentManager.Exception In case of failure.
	 * @param ids The IDs of the documents to delete.
	 */
	@Override
	public void deleteDocuments (List<String> ids) throws DocumentManager.Exception
	{
		// Each ID is sent as a repeated value of the one "ids" query key.
		final MultiValueLinkedHashMap<String, String> queryParameterMap = new MultiValueLinkedHashMap<>(1);

		queryParameterMap.addAll("ids", ids);
		client.delete(RestDocumentManagerRoutes.DELETE_DOCUMENTS, queryParameterMap, Void.class);
	}
}
