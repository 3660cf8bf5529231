package fr.valnoren.boot.spring.service;

import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.web.WebContext;
import fr.valnoren.boot.web.http.HttpClient;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.NonNull;

import org.springframework.http.ContentDisposition;

/**
 * Une interface pouvant être implémentée pour décrire un moyen de stockage
 * binaire quelconque.
 *
 */
public interface BlobStorage {

	/**
	 * Inside this interface, "throws Exception" means this IOException subclass, not
	 * java.lang.Exception.
	 */
	public static class Exception extends IOException {
		private static final long serialVersionUID = 101017314280185896L;

		public Exception(final String message, final Throwable cause) {
			super(message, cause);
		}

		public Exception(final String message) {
			super(message);
		}
	}

	public static class PartNotFoundException extends Exception {
		private static final long serialVersionUID = 5530784063527676755L;

		public PartNotFoundException(final String partName) {
			super("Unable to find file part \"" + partName + "\" in request.");
		}
	}

	/**
     * Obtenir la taille du fichier.
     *
     * @param id Un identifiant du fichier.
     * @return Taille du fichier en octets.
     * @throws IOException S'il y a une erreur IOException.
     */
	public long getBlobSize(String id) throws Exception;
	
	/**
     * Réserver un identifiant de fichier à partir d'un préfixe et d'un suffixe.
     *
     * @param prefix Le préfixe pour générer un identifiant.
     * @param suffix Le suffixe pour générer un identifiant.
     * @return Un identifiant pour le fichier.
     * @throws IOException S'il y a une erreur IOException.
     */
    public String reserveBlobId(String prefix, String suffix) throws Exception;

    /**
     * Obtenir un flux d'entrée pour un fichier.
     *
     * @param id Un identifiant du fichier.
     * @return Un flux d'entrée de donnée.
     * @throws IOException S'il y a une erreur IOException.
     */
    public InputStream createBlobInputStream(String id) throws Exception;

    /**
     * Obtenir un flux de sortie pour un fichier.
     *
     * @param id Un identifiant du fichier.
     * @return Un flux de sortie de donnée.
     * @throws IOException S'il y a une erreur IOException.
     */
    public OutputStream createBlobOutputStream(String id) throws Exception;
    
    /**
     * Effectue la fonction de téléchargement du fichier HTTP.
     *
     * @param id L'identifiant du fichier.
     * @param downloadName Le nom du fichier.
     * @param mimeType Le type de média.
     * @param attachment {@code true} pour un téléchargement en pièce jointe, {@code false} sinon.
     * @throws BlobStorage.Exception S'il y a une erreur de gestion du fichier.
     */
    public default void serveBlob(@NonNull String id, @NonNull String downloadName, @NonNull String mimeType, boolean attachment) throws Exception {
    	// The catch below also catches BlobStorage.Exception, which is an IOException, so failures
    	// from getBlobSize or the stream are wrapped once more.
    	try {
    		// Needs a servlet request context; if the unwrapped response is not a jakarta
    		// HttpServletResponse, the ClassCastException is not caught below.
    		HttpServletResponse response = (HttpServletResponse) WebContext.get().getResponse().unwrap();

    		// Headers and length are set before any body is written, because they cannot change
    		// once the response is committed.
    		response.setHeader("Content-Disposition", ContentDisposition.builder(attachment ? "attachment" : "inline")
    				.filename(downloadName)
    				.build()
    				.toString());	
    		response.setContentType(mimeType);
    		// The length is read before the stream is opened; the blob must not change in between
    		// or the declared length will not match the body.
    		response.setContentLengthLong(getBlobSize(id));

    		IOStreams.transfer(createBlobInputStream(id), response.getOutputStream(), true, false);
		} catch (IOException ex) {
			throw new Exception("Unable to serve file.", ex);
		}
    }
    
    /**
     * Effectue la fonction d'upload du fichier HTTP.
     *
     * @param file Un fichier envoyé via la requête multipart.
     * @param id L'identifiant du fichier.
     * @throws BlobStorage.Exception S'il y a une erreur de gestion du fichier.
     */
    public default void storeBlob(@NonNull HttpClient.FilePart file, String id) throws Exception {
		try {
			// Storage errors are rethrown as a new BlobStorage.Exception with the original as
			// cause.
			IOStreams.transfer(file.getInputStream(), createBlobOutputStream(id), false, true);
		} catch (IOException ex) {
			throw new Exception("Unable to store file.", ex);
		}
    }
    
    /**
     * Effectue la fonction d'upload du fichier HTTP.
     *
     * @param file Un fichier envoyé via la requête multipart.
     * @return L'identifiant du fichier.
     * @throws BlobStorage.Exception S'il y a une erreur de gestion du fichier.
     */
    public default String storeBlob(HttpClient.FilePart file) throws Exception {
    	// Empty prefix and suffix let the storage choose the whole id; the id is returned only
    	// after the content is stored.
    	String id = reserveBlobId("", "");
		storeBlob(file, id);
		return id;
    }
    
    /**
     * Effectue la fonction de suppression d'un fichier.
     *
     * @param id Un identifiant du fichier.
     * @throws BlobStorage.Exception S'il y a une erreur de gestion du fichier.
     */
    public void deleteBlob(String id) throws Exception;
}
