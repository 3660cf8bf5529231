/*
 * Routes a Reactor Netty client through the proxy that a Proxy value describes, or leaves the
 * client as it is when there is no usable proxy. The no-argument constructor takes that value from
 * the Spring context when one is available. Otherwise it uses a direct connection, and configure
 * then changes nothing.
 */
package fr.valnoren.boot.spring.web.http.configurer;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.net.Proxy;
import fr.valnoren.boot.net.SimpleProxy;
import fr.valnoren.boot.spring.ApplicationContext;
import fr.valnoren.boot.spring.web.http.HttpClientConfigurer;

import java.net.InetSocketAddress;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import reactor.netty.http.client.HttpClient;
import reactor.netty.transport.ProxyProvider;

@RequiredArgsConstructor
public class ProxyConfigurer implements HttpClientConfigurer
{
    @NonNull
    private final Proxy proxy;

    public ProxyConfigurer()
    {
        this(ApplicationContext.isAvailable() ? Component.get(Proxy.class) : SimpleProxy.DIRECT);
    }

    @Override
    public HttpClient configure(HttpClient httpClient)
    {
        // A DIRECT type, or a missing host or port, counts as no proxy. For example, an HTTP type
        // with a null port returns the client unchanged.
        return proxy.getType() == Proxy.Type.DIRECT || proxy.getHost() == null || proxy.getPort() == null
               ? httpClient
               : httpClient.proxy(spec -> {
                   ProxyProvider.Proxy proxyType;
                   switch (proxy.getType()) {
                       case HTTP: proxyType = ProxyProvider.Proxy.HTTP; break;
                       case SOCKS4: proxyType = ProxyProvider.Proxy.SOCKS4; break;
                       case SOCKS5: proxyType = ProxyProvider.Proxy.SOCKS5; break;
                       default: throw new IllegalStateException("Invalid proxy type.");
                   }
                   spec.type(proxyType)
                       .address(new InetSocketAddress(proxy.getHost(), proxy.getPort()))
                       .username(proxy.getUserName())
                       .password(id -> id.equals(proxy.getUserName()) ? proxy.getUserPassword() : null);

                });
    }
}
