/*
 * Returns a copy of the given HTTP client that resolves host names through the JVM resolver and
 * trusts only the certificates read from the configured file. The trust context is rebuilt from
 * that file on every configure call, and a failure to build it surfaces as IllegalStateException.
 */
package fr.valnoren.boot.spring.web.http.configurer;

import fr.valnoren.boot.spring.web.http.HttpClientConfigurer;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.resolver.DefaultAddressResolverGroup;

import java.nio.file.Path;

import javax.net.ssl.SSLException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import reactor.netty.http.client.HttpClient;
import reactor.netty.tcp.SslProvider;

@RequiredArgsConstructor
public class ClientCertificateTrustConfigurer implements HttpClientConfigurer
{
    /**
     * Lombok adds a null check here to the generated constructor, so the path is never null.
     */
    @NonNull
    private final Path certificatePath;

    @Override
    public HttpClient configure(HttpClient httpClient)
    {
        try {
            SslContext sslContext = SslContextBuilder.forClient()
                .trustManager(certificatePath.toFile())
            .build();
            return httpClient
                .resolver(DefaultAddressResolverGroup.INSTANCE)
                .secure((SslProvider.SslContextSpec ssl) -> ssl.sslContext(sslContext));
        }
        catch (SSLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
