/*
 * Returns a copy of the given HTTP client that resolves names through the JVM resolver and secures
 * connections with a context whose trust manager accepts every server certificate without checking
 * it.
 */
package fr.valnoren.boot.spring.web.http.configurer;

import fr.valnoren.boot.spring.web.http.HttpClientConfigurer;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.resolver.DefaultAddressResolverGroup;

import javax.net.ssl.SSLException;

import reactor.netty.http.client.HttpClient;
import reactor.netty.tcp.SslProvider;

public class InsecureTrustConfigurer implements HttpClientConfigurer
{
    @Override
    public HttpClient configure(HttpClient httpClient)
    {
        try {
            SslContext sslContext = SslContextBuilder.forClient()
                .trustManager(InsecureTrustManagerFactory.INSTANCE)
            .build();
            return httpClient
                .resolver(DefaultAddressResolverGroup.INSTANCE)
                .secure((SslProvider.SslContextSpec ssl) -> ssl.sslContext(sslContext));
        }
        catch (SSLException ex) {
            // Building the context throws the checked SSLException, which is rethrown unchecked
            // because configure declares no checked exception.
            throw new IllegalStateException(ex);
        }
    }
}
