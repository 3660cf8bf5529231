package fr.valnoren.boot.spring.web.service;

import fr.valnoren.boot.spring.service.BlobStorage;
import fr.valnoren.boot.spring.web.RequestRouter;
import fr.valnoren.boot.text.Base64Encoder;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.Urls;
import fr.valnoren.boot.web.WebContext;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Sert via HTTP le contenu des fichiers identifiés par un token. Le token peut contenir des informations complémentaires comme le nom de téléchargement.
 * 
 */
public interface BlobService extends RequestRouter {

	String SERVE_ROUTE = "/serve";

	/**
	 * @return le stockage des blobs.
	 */
	BlobStorage getStorage();

	/**
	 * Créer l'URL du service de blob à partir de son identifiant, son nom de téléchargement et son type MIME.
	 * 
	 * @param id
	 *            Identifiant
	 * @param downloadName
	 *            Nom de téléchargement
	 * @param mimeType
	 *            Type MIME
	 * @param attachment
	 *            <code>true</code> si le téléchargement doit s'effectuer dans une fenêtre indépendante
	 * @param relative
	 *            <code>true</code> pour créer une URL relative ou <code>false</code> pour une URL absolue
	 * 
	 * @return l'URL du service de blob
	 */
	default public String createBlobServiceUrl(@NonNull String id, @NonNull String downloadName, @NonNull String mimeType,
			boolean attachment, boolean relative) {
		// Récupérer le contexte Web
		WebContext webContext = WebContext.get();
		String contextPath = webContext.getContextPath();

		// Construire l'URL
		String baseUrl = relative ? contextPath + getRequestMapping()
				: webContext.getRootUrl() + getRequestMapping();
		String token = new BlobService.Token(id, downloadName, mimeType, attachment).toString();
		return Urls.create(baseUrl + SERVE_ROUTE, MultiValueMap.of(Token.PARAMETER_NAME, token));
	}

	/**
	 * Sert au client le fichier identifié par le token spécifié.
	 * 
	 * @param response
	 *            Réponse HTTP
	 * @param tokenString
	 *            Un token décrivant le fichier à servir au client, son type MIME et son nom de téléchargement
	 */
	@Operation(summary = "Sert au client le fichier identifié par le token spécifié.", description = "Le token contient" + //
			" l'identifiant du fichier, son nom de téléchargement, son type MIME et un attribut définissant s'il doit" + //
			" être téléchargé dans une fenêtre indépendante.")
	@GetMapping(SERVE_ROUTE)
	default public void serveBlobRoute(HttpServletResponse response,
			@RequestParam(Token.PARAMETER_NAME) String tokenString) throws Exception {
		// Décoder le token
		Token token = Token.fromString(tokenString);
		getStorage().serveBlob(token.getId(), token.getDownloadName(), token.getMimeType(), token.isAttachment());
	}

	/**
	 * Représente un token étant transmis au client pour identifier un blob.
	 * <p>
	 * Un token contient l'identifiant du blob, son nom de téléchargement et son type MIME.
	 * <p>
	 * Il est transmis au client en le paramètre GET {@link #PARAMETER_NAME}.
	 * 
	 */
	@Data
	@NoArgsConstructor(force = true)
	@AllArgsConstructor
	static class Token implements Serializable {
		/** Identifiant unique du numéro de version */
		private static final long serialVersionUID = -4564465260927838908L;

		/**
		 * Nom du paramètre GET étant transmis au client et contenant le token identifiant le fichier, son nom de téléchargement et son type MIME.
		 */
		public static final String PARAMETER_NAME = "token";

		/** Clé de signature des tokens, tirée au hasard à chaque démarrage */
		private static final byte[] SIGNING_KEY = new byte[32];

		static {
			new SecureRandom().nextBytes(SIGNING_KEY);
		}

		/** Identifiant */
		private final String id;

		/** Nom de téléchargement */
		private final String downloadName;

		/** Type MIME */
		private final String mimeType;

		/** <code>true</code> si le téléchargement doit s'effectuer dans une fenêtre indépendante */
		private final boolean attachment;

		/**
		 * Convertir un token encodé en base 64 en l'objet correspondant.
		 * 
		 * @param s
		 *            Chaîne de caractères encodé en base 64
		 * 
		 * @return le token associé à la chaîne de caractères spécifiée
		 * 
		 * @throws IOException
		 *             Exception levée si une erreur survient pendant la conversion
		 */
		public static Token fromString(@NonNull String s) throws IOException {
			// Seul un token signé par ce serveur est lu.
			int dot = s.lastIndexOf('.');
			if (dot < 0 || !MessageDigest.isEqual(sign(s.substring(0, dot)).getBytes(StandardCharsets.UTF_8),
					s.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
				throw new IOException("Invalid token");
			}
			return new Base64Encoder().decodeObject(s.substring(0, dot), Token.class);
		}

		private static String sign(String payload) {
			try {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
				return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
			} catch (GeneralSecurityException ex) {
				throw new IllegalStateException(ex);
			}
		}

		/**
		 * @return une chaîne de caractère encodée en base 64 et représentant ce token
		 */
		@Override
		public String toString() {
			try {
				String payload = new Base64Encoder().encodeObject(this);
				return payload + "." + sign(payload);
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}
}
