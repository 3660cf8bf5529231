package fr.valnoren.boot.spring.web.http;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import fr.valnoren.boot.spring.ApplicationContext;
import fr.valnoren.boot.spring.web.http.configurer.ExchangeLogConfigurer;

import fr.valnoren.boot.spring.web.http.configurer.ProxyConfigurer;
import fr.valnoren.boot.util.Streams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import lombok.experimental.UtilityClass;

import org.slf4j.LoggerFactory;
import org.springframework.http.client.reactive.ClientHttpConnector;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;

import reactor.netty.http.client.HttpClient;

/**
 * HTTP client help class
 */
@UtilityClass
public class HttpClientConnector {

	/**
	 * The default HTTP client log level
	 */
	public static final Level DEFAULT_LOG_LEVEL = Level.WARN;

	static {
		// outside of a Spring application context, fall back to the default log level
		if (!ApplicationContext.isAvailable()) {
			// This runs once, when the class is first used. Inside a Spring context the level is
			// left to the application's logging configuration.
			setLogLevel(DEFAULT_LOG_LEVEL);
		}
	}

	/**
	 * Get the HTTP client log level
	 *
	 * @return the HTTP client log level
	 */
	public static Level getLogLevel() {
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Only the "reactor" logger is read, although setLogLevel sets both. A null level means
		// inherited and is reported as WARN.
		Level logLevel = loggerContext.getLogger("reactor").getLevel();
		return logLevel != null ? logLevel : DEFAULT_LOG_LEVEL;
	}

	/**
	 * Set the HTTP client log level
	 *
	 * @param logLevel the HTTP client log level
	 */
	public static void setLogLevel(Level logLevel) {
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		loggerContext.getLogger("reactor").setLevel(logLevel);
		loggerContext.getLogger("io.netty").setLevel(logLevel);
	}

	/**
	 * Get a default HTTP client connector
	 *
	 * @return the default HTTP client connector
	 */
	public static ClientHttpConnector getDefault() {
		return from(getDefaultConfigurers());
	}

	/**
	 * Get the configurers of the default HTTP client connector
	 *
	 * @return the default configurers
	 */
	public static List<HttpClientConfigurer> getDefaultConfigurers() {
		Level level = getLogLevel();
		ArrayList<HttpClientConfigurer> configurers = new ArrayList<>();
		configurers.add(new ProxyConfigurer());
		// Exchange logging is added only below WARN (INFO, DEBUG, TRACE or ALL). At WARN, ERROR or
		// OFF only the proxy configurer applies.
		if (!level.isGreaterOrEqual(Level.WARN)) {
			configurers.add(new ExchangeLogConfigurer());
		}
		return configurers;
	}

	/**
	 * Build a new HTTP client connector from a list of configurers
	 *
	 * @param configurers a list of configurers
	 * @return the built HTTP client connector
	 */
	public static ClientHttpConnector from(HttpClientConfigurer... configurers) {
		// List.of throws NullPointerException on a null array or a null element.
		return from(List.of(configurers));
	}

	/**
	 * Build a new HTTP client connector from a list of configurers
	 *
	 * @param configurers a list of configurers
	 * @return the built HTTP client connector
	 */
	public static ClientHttpConnector from(Iterable<HttpClientConfigurer> configurers) {
		// Configurers run in iteration order, each getting the client returned by the previous
		// one. With none, the plain HttpClient.create() is used. The combiner is only used by a
		// parallel stream.
		UnaryOperator<HttpClient> mapper = httpClient -> Streams.of(configurers)
				.reduce(httpClient, (acc, configurer) -> configurer.configure(acc), (a, b) -> b);
		return new ReactorClientHttpConnector(mapper.apply(HttpClient.create()));
	}
}
