/*
 * Applies connect and response timeouts, both in milliseconds, to a Reactor Netty HttpClient.
 */
package fr.valnoren.boot.spring.web.http.configurer;

import fr.valnoren.boot.spring.web.http.HttpClientConfigurer;

import io.netty.channel.ChannelOption;

import java.time.Duration;

import lombok.RequiredArgsConstructor;

import reactor.netty.http.client.HttpClient;

@RequiredArgsConstructor
public class HttpClientTimeoutConfigurer implements HttpClientConfigurer
{
    private final int connectTimeout;

    private final int readTimeout;

    @Override
    public HttpClient configure(HttpClient httpClient)
    {
        // The client is immutable, so each call returns a new one and only the returned client
        // carries both settings; the read timeout becomes the wait for a response.
        return httpClient
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout)
            .responseTimeout(Duration.ofMillis(readTimeout));
    }
}
