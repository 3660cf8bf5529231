/*
 * Talks to a remote document vault over REST through two invokers: one lists and downloads
 * encrypted archives, and the other drives document storage. Both invokers share toException,
 * which turns error responses into vault exceptions. Listings are deserialized into
 * JsonEncryptedDocumentArchiveInfo beans. A bean's download URL is later cut to its last segment
 * and re-based on this client's service URL. Storage uses separate begin, store, delete and end
 * calls, and the client keeps no state between them.
 */
package fr.valnoren.boot.enterprise.service.rest;

import com.fasterxml.jackson.annotation.JsonTypeName;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.enterprise.vault.DocumentVault;
import fr.valnoren.boot.enterprise.vault.EncryptedDocumentArchiveInfo;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.WebContext;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpMethod;
import fr.valnoren.boot.web.rest.RestAsyncOperation;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;

public class RestDocumentVaultClient implements DocumentVault.Client
{
	/**
	 * Builds the service URL from the current web context's root URL; URI or URL syntax errors
	 * surface as IllegalStateException rather than as checked exceptions.
	 */
	public static URL getDefaultUrl()
	{
		try
		{
			return new URI(WebContext.get().getRootUrl() + "/service/rest/document-vault").toURL();
		}
		catch (URISyntaxException | MalformedURLException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Both invokers use the same service URL and the same toException mapper, and differ only in
	 * the name given at construction; subclasses reach them through protected getters.
	 */
	@Getter(AccessLevel.PROTECTED)
	private final RestAsyncOperation.RemoteInvoker<DocumentVault.Exception> documentServiceInvoker, documentStorageInvoker;

	@Override
	public RestWebClient<?> getOperationHistoryRestWebClient()
	{
		return documentServiceInvoker;
	}

	public RestDocumentVaultClient(URL serviceUrl)
	{
		this.documentServiceInvoker = new RestAsyncOperation.RemoteInvoker<>(serviceUrl, this::toException, "documentService");

		this.documentStorageInvoker = new RestAsyncOperation.RemoteInvoker<>(serviceUrl, this::toException, "documentStorage");
	}

	@Override
	public List<EncryptedDocumentArchiveInfo> getEncryptedDocumentArchiveInfos(@NonNull String entityId) throws DocumentVault.Exception
	{
		// The raw List cast returns the list of JSON beans as the interface type; it holds because
		// each element implements EncryptedDocumentArchiveInfo.
		return (List) documentServiceInvoker.get("/get-encrypted-document-archive-infos", MultiValueMap.of("entityId", entityId),
				new ParameterizedTypeReference<List<JsonEncryptedDocumentArchiveInfo>>()
				{
				});
	}

	@Override
	public List<EncryptedDocumentArchiveInfo> getEncryptedDocumentArchiveInfos(@NonNull String entityId, @NonNull HttpClient.FilePart keyStoreFilePart, String keyStorePassword) throws DocumentVault.Exception
	{
		// Posts a multipart form holding the key store file, under the file part's own name, plus
		// the password, while the entity id stays a query parameter.
		return (List) documentServiceInvoker.upload(HttpMethod.POST, "/get-encrypted-document-archive-infos", MultiValueMap.of("entityId", entityId),
				MultiValueMap.of(keyStoreFilePart.getName(), keyStoreFilePart, "keyStorePassword", keyStorePassword), new ParameterizedTypeReference<List<JsonEncryptedDocumentArchiveInfo>>()
				{
				});
	}

	@Override
	public <T> T downloadDocumentArchive(@NonNull EncryptedDocumentArchiveInfo encryptedDocumentArchiveInfo, HttpClient.ContentReader<T> contentReader, boolean includeManifest) throws DocumentVault.Exception
	{
		var downloadUrl = encryptedDocumentArchiveInfo.getDownloadUrl();

		// Keep only the last path segment, resolved against this client's service URL
		var index = downloadUrl.lastIndexOf('/');

		if (index != -1)
			downloadUrl = downloadUrl.substring(index);
		
		return documentServiceInvoker.download(HttpMethod.GET, documentServiceInvoker.getServiceUrl().toString() + downloadUrl + "&includeManifest=" + includeManifest, null, null, null, contentReader);
	}

	@Override
	public void downloadDocumentArchive(@NonNull EncryptedDocumentArchiveInfo encryptedDocumentArchiveInfo, @NonNull Path path, boolean includeManifest) throws DocumentVault.Exception
	{
		downloadDocumentArchive(encryptedDocumentArchiveInfo, HttpClient.ContentReader.forFile(path), includeManifest);
	}

	@Override
	public DocumentVault.DocumentStorageResult beginDocumentStorage(@NonNull Map<String, Object> propertyMap) throws DocumentVault.Exception
	{
		return documentStorageInvoker.post("/begin-document-storage", documentStorageInvoker.createObjectWriter(propertyMap), DocumentVault.DocumentStorageResult.class);
	}

	/**
	 * Each metadata value is converted to a string by the registered ConversionService and sent as
	 * a query parameter, while the file travels as the multipart part named "file"; the response
	 * body comes back as a string.
	 */
	@Override
	public String uploadDocument(HttpClient.FilePart file, Map<String, Object> metadataMap) throws DocumentVault.Exception
	{
		var conversionService = Component.get(ConversionService.class);

		MultiValueMap<String, String> queryParameterMap = new MultiValueLinkedHashMap<>(metadataMap.size());

		for (var entry : metadataMap.entrySet())
			queryParameterMap.add(entry.getKey(), conversionService.convert(entry.getValue(), String.class));

		return documentStorageInvoker.upload(HttpMethod.POST, "/store-document", queryParameterMap, MultiValueMap.of("file", file), String.class);
	}

	@Override
	public void deleteDocument(String uid) throws DocumentVault.Exception
	{
		documentStorageInvoker.delete("/delete-document", MultiValueMap.of("uid", uid), Void.class);
	}

	@Override
	public String endDocumentStorage() throws DocumentVault.Exception
	{
		return documentStorageInvoker.post("/end-document-storage", MultiValueMap.empty(), String.class);
	}

	/**
	 * Reads the response body as a string and maps the recognized error codes to specific vault
	 * exceptions; any other code, or none, gives a generic vault exception holding the raw
	 * message.
	 */
	protected DocumentVault.Exception toException(HttpClient.Response<?> response)
	{
		var message = (String) response.getContent();

		var errorCode = RestError.parseCode(message);

		if ("#1".equals(errorCode))
			return new DocumentVault.FileMaximumSizeExceededException();

		if ("#2".equals(errorCode))
			return new DocumentVault.InvalidKeyException();

		if ("#3".equals(errorCode))
			return new DocumentVault.InvalidCertificateException();

		return new DocumentVault.Exception(message);
	}

	/**
	 * Deserialization target for archive listings: a mutable Lombok bean with a no-argument
	 * constructor, named "EncryptedDocumentArchiveInfo" for typed JSON.
	 */
	@JsonTypeName("EncryptedDocumentArchiveInfo")
	@Data
	public static class JsonEncryptedDocumentArchiveInfo implements EncryptedDocumentArchiveInfo
	{
		private static final long serialVersionUID = 3649908093458603649L;

		private UUID uid;

		private String entityId;

		private String entityName;

		private String ownerId;

		private String ownerName;

		private LocalDateTime createdAt;

		private String downloadUrl;

		public JsonEncryptedDocumentArchiveInfo()
		{
		}
	}
}
