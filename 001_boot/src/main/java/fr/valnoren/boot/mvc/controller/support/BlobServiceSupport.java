/*
 * Lets a controller hand out links that stream stored blobs. createBlobServiceUrl packs the blob
 * id, download name, MIME type and attachment flag into a signed token and puts it in the "token"
 * query parameter of the controller's "/serve" path. serveRoute checks and decodes that token,
 * then asks the storage service to write the blob to the response. The signing key is drawn at
 * random each time the class is initialised, so links made before a restart, or by another JVM, no
 * longer verify.
 */
package fr.valnoren.boot.mvc.controller.support;

import fr.valnoren.boot.mvc.service.BlobStorage;
import fr.valnoren.boot.mvc.util.RequestRouter;
import fr.valnoren.boot.text.Base64Encoder;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.Urls;
import fr.valnoren.boot.web.WebContext;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jakarta.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

public interface BlobServiceSupport extends RequestRouter {
  BlobStorage.Service getStorageService();

  default String createBlobServiceUrl(@NonNull String id, @NonNull String downloadName, @NonNull String mimeType, boolean attachment, boolean relative) {
    WebContext webContext = WebContext.get();
    String contextPath = webContext.getRequest().getServletContext().getContextPath();

    // The relative flag picks the context path or the absolute root URL; either way the controller
    // mapping and "/serve" follow, e.g. context "/app" and mapping "/files" give the path
    // "/app/files/serve".
    return Urls.create(
        (relative ? contextPath + getRequestMapping() : webContext.getRootUrl() + getRequestMapping()) + "/serve",
        MultiValueMap.of("token", new BlobServiceToken(id, downloadName, mimeType, attachment).toString())
    );
  }

  @GetMapping("/serve")
  default void serveRoute(HttpServletResponse response, @RequestParam("token") String tokenString) throws Exception {
    // fromString throws IOException when the signature does not match, so a tampered token never
    // reaches the storage service.
    BlobServiceToken token = BlobServiceToken.fromString(tokenString);
    getStorageService().serveBlob(response, token.getId(), token.getDownloadName(), token.getMimeType(), token.isAttachment());
  }

  @Value
  @NonFinal
  @AllArgsConstructor
  @NoArgsConstructor(force = true)
  class BlobServiceToken implements Serializable {
    private static final long serialVersionUID = -4564465260927838908L;
    private static final String PARAMETER_NAME = "token";
    private static final byte[] SIGNING_KEY = newSigningKey();

    String id;
    String downloadName;
    String mimeType;
    boolean attachment;

    public static BlobServiceToken fromString(@NonNull String s) throws IOException {
      // The signature is base64url without padding and so holds no '.', which makes the last dot
      // the boundary between payload and signature.
      int dot = s.lastIndexOf('.');
      if (dot < 0 || !MessageDigest.isEqual(sign(s.substring(0, dot)).getBytes(StandardCharsets.UTF_8),
          s.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
        throw new IOException("Invalid token");
      }
      // Decoding happens only after the signature matches, so only payloads signed with this JVM's
      // key are turned back into objects.
      return new Base64Encoder().decodeObject(s.substring(0, dot), BlobServiceToken.class);
    }

    private static byte[] newSigningKey() {
      byte[] key = new byte[32];
      new SecureRandom().nextBytes(key);
      return key;
    }

    private static String sign(String payload) {
      try {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
        // The URL-safe alphabet without padding lets the token sit in a query parameter and keeps
        // '.' usable as the separator.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
      } catch (GeneralSecurityException ex) {
        throw new IllegalStateException(ex);
      }
    }

    @Override
    public String toString() {
      try {
        String payload = new Base64Encoder().encodeObject(this);
        // Gives the token format "payload.signature", which is exactly what fromString splits
        // apart.
        return payload + "." + sign(payload);
      } catch (IOException ex) {
        throw new IllegalStateException(ex);
      }
    }
  }
}
