/*
 * Turns on wire-level logging of HTTP exchanges for a Reactor Netty client, either as a hex dump
 * or as readable text. The class initializer runs once, when the class loads, and raises the
 * connector log level to DEBUG only when no Spring context is available.
 */
package fr.valnoren.boot.spring.web.http.configurer;

import ch.qos.logback.classic.Level;

import fr.valnoren.boot.spring.ApplicationContext;
import fr.valnoren.boot.spring.web.http.HttpClientConfigurer;
import fr.valnoren.boot.spring.web.http.HttpClientConnector;

import io.netty.handler.logging.LogLevel;

import lombok.AllArgsConstructor;

import reactor.netty.http.client.HttpClient;
import reactor.netty.transport.logging.AdvancedByteBufFormat;

@AllArgsConstructor
public class ExchangeLogConfigurer implements HttpClientConfigurer
{
    // Outside a Spring context, turn on debug logging so the wiretap output is visible.
    static {
        if (!ApplicationContext.isAvailable()) {
            HttpClientConnector.setLogLevel(Level.DEBUG);
        }
    }
    
    private final boolean showHexBytes;
    
    public ExchangeLogConfigurer()
    {
        this.showHexBytes = false;
    }
    
    @Override
    public HttpClient configure(HttpClient httpClient)
    {
        // True keeps the library's default wiretap, which dumps bytes in hex. False, the
        // no-argument default, logs text at DEBUG under this client's class name.
        return showHexBytes
            ? httpClient
                .wiretap(true)
            : httpClient
                .wiretap(
                    HttpClient.class.getName(),
                    LogLevel.DEBUG,
                    AdvancedByteBufFormat.TEXTUAL);
    }
}
