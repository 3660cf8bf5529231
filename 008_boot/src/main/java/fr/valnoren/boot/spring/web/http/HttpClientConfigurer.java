package fr.valnoren.boot.spring.web.http;

import reactor.netty.http.client.HttpClient;

/**
 * Configuration step applied to an {@link HttpClient}
 */
public interface HttpClientConfigurer {

	/**
	 * Configure an {@link HttpClient}
	 *
	 * @param self the HttpClient to configure
	 * @return the configured HttpClient
	 */
	HttpClient configure(HttpClient self);
}
