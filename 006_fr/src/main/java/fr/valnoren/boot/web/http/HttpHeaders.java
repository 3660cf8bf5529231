package fr.valnoren.boot.web.http;

/**
 * Only holds header name constants; the private constructor prevents instances.
 */
public final class HttpHeaders {

	public static final String CONTENT_TYPE = "Content-Type";

	public static final String CONTENT_LENGTH = "Content-Length";
	
	private HttpHeaders() {
		// This class is not to be instantiated
	}

}
