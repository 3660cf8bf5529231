/*
 * Sends a document, with an optional detached signature, to a remote signature manager service as
 * a multipart upload and returns its verification report. Two overloads build the same parts,
 * documentFile and signatureFile: one from ready-made file parts, the other from filesystem paths
 * via Spring's MultipartBodyBuilder. Both post to VERIFY_SIGNATURE through the single REST client
 * built in the constructor, whose error mapper turns HTTP status codes into signature exception
 * types.
 */
package fr.valnoren.boot.enterprise.signing.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.signing.SignatureManager;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.util.MultiValueMapAdapter;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpMethod;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;
import java.nio.file.Path;

import lombok.NonNull;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.client.MultipartBodyBuilder;

public class RestSignatureManagerClient implements SignatureManager.Client {

    private final RestWebClient<SignatureManager.SignatureException> client;

    public RestSignatureManagerClient(URL serviceUrl) {
        // Status 404 becomes SignatureNotFoundException and 503 becomes
        // ServiceUnavailableException, both without the server message. Any other status, such as
        // 400, keeps the message in a plain SignatureException, so callers can catch the subtypes
        // first.
        this.client = Component.get(RestWebClientFactory.class).create(serviceUrl, (statusCode, message) -> {
            SignatureManager.SignatureException e;
            switch (statusCode) {
            case 404:
                e = new SignatureManager.SignatureNotFoundException();
                break;

            case 503:
                e = new SignatureManager.ServiceUnavailableException();
                break;

            default:
                e = new SignatureManager.SignatureException(message);
                break;
            }
            return e;
        });
    }

    @Override
    public SignatureManager.VerificationResult verifySignature(@NonNull HttpClient.FilePart documentFilePart,
            HttpClient.FilePart signatureFilePart) throws SignatureManager.SignatureException {
        // An initial size of two fits the document part plus the optional signature part.
        final MultiValueMap<String, Object> multipartDataMap = new MultiValueLinkedHashMap<>(2);
        multipartDataMap.add("documentFile", documentFilePart);
        // When no signature part is given, the request carries the document alone.
        if (signatureFilePart != null) {
            multipartDataMap.add("signatureFile", signatureFilePart);
        }
        // The body is read as ReportVerificationResult and returned as its VerificationResult
        // type.
        return this.client.upload(HttpMethod.POST, RestSignatureManagerRoutes.VERIFY_SIGNATURE, null, multipartDataMap,
                SignatureManager.ReportVerificationResult.class);
    }

    @Override
    public SignatureManager.VerificationResult verifySignature(@NonNull Path documentFilePath,
            Path signatureFilePath) throws SignatureManager.SignatureException {
        final var bodyBuilder = new MultipartBodyBuilder();
        // The part's filename is the last path element, so /tmp/contract.pdf is sent as
        // contract.pdf.
        bodyBuilder.part("documentFile", new FileSystemResource(documentFilePath)).filename(documentFilePath.getFileName().toString());
        if (signatureFilePath != null) {
            bodyBuilder.part("signatureFile", new FileSystemResource(signatureFilePath)).filename(signatureFilePath.getFileName().toString());
        }

        // MultiValueMapAdapter wraps the built Spring multipart map, which lets this overload use
        // the same upload call as the file-part overload.
        return this.client.upload(HttpMethod.POST, RestSignatureManagerRoutes.VERIFY_SIGNATURE, null, new MultiValueMapAdapter(bodyBuilder.build()),
                SignatureManager.ReportVerificationResult.class);
    }
}
