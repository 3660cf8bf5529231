/*
 * Verifies document signatures on a remote signature manager by uploading the files as a multipart
 * POST, with errors mapped to SignatureManager exceptions.
 */
package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.signing.SignatureManager;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpMethod;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.NonNull;

public class RestSignatureManagerClient implements SignatureManager.Client
{
	private final RestWebClient<SignatureManager.SignatureException> client;

	public RestSignatureManagerClient(URL serviceUrl, HttpClient.RequestTransformer requestTransformer)
	{
		client = Component.get(RestWebClientFactory.class).create(serviceUrl, RestError.createMapper(SignatureManager.class), requestTransformer);
	}

	@Override
	public SignatureManager.VerificationResult verifySignature(@NonNull HttpClient.FilePart documentFile, HttpClient.FilePart signatureFile) throws SignatureManager.SignatureException
	{
		// The document part is always sent. The signature part is added only when one is given, so
		// a null signatureFile sends a one-part form.
		MultiValueMap<String, Object> multipartDataMap = new MultiValueLinkedHashMap<>(2);

		multipartDataMap.add("documentFile", documentFile);

		if (signatureFile != null)
			multipartDataMap.add("signatureFile", signatureFile);

		// No query parameters are sent. The response is read as the concrete
		// ReportVerificationResult and returned through the VerificationResult type.
		return client.upload(HttpMethod.POST, "/verify-signature", null, multipartDataMap, SignatureManager.ReportVerificationResult.class);
	}
}
