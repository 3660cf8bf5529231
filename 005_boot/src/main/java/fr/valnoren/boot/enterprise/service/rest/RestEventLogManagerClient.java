/*
 * Sends event log entries to a remote event log manager through a REST client built by the
 * registered RestWebClientFactory, with errors mapped to EventLogManager exceptions.
 */
package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.logging.EventLog;
import fr.valnoren.boot.enterprise.logging.EventLogManager;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The private constructor receives a ready client; the public constructor builds that client and
 * delegates here.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class RestEventLogManagerClient implements EventLogManager.Client
{
	private final RestWebClient<EventLogManager.Exception> client;

	public RestEventLogManagerClient(URL serviceUrl, HttpClient.RequestTransformer requestTransformer)
	{
		this(Component.get(RestWebClientFactory.class).create(serviceUrl, RestError.createMapper(EventLogManager.class), requestTransformer));
	}

	/**
	 * Posts the entry as serialized by the client's object writer and expects no response body.
	 */
	@Override
	public void log(@NonNull EventLog eventLog) throws EventLogManager.Exception
	{
		client.post("/log", client.createObjectWriter(eventLog), Void.class);
	}
}
