package fr.valnoren.boot.spring.service.rest;

import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Interface représentant un service de données exposé via REST.
 *
 * @param <T> Le type principal manipulé par le service.
 */
public interface RestDataService<T, E extends Exception> extends DataService<T, E> {

	/**
	 * The delegate does the actual query work; this service only exposes it over REST.
	 */
	public <U extends DataService<T, E>> U getDelegate();

	/**
	 * Exécute une requête de données sur le service.
	 *
	 * Cette méthode retourne des objets du type de modèle de données
	 * manipulé par le service.
	 *
	 * @param query Une requête générique. Sous forme JSON ou de chaîne (cf.
	 *              {@link DataQuery}).
	 * @return Un résultat de requête pouvant être un comptage, une liste de
	 *         données ou les deux (cf. {@link DataQuery.Result}).
	 */
	@Override
	@Operation(summary = "Exécute une requête de données sur le service.", description = "Cette méthode retourne des objets du type de modèle de données manipulé par le service.", parameters = {
			@Parameter(name = "query", content = @Content(mediaType = MediaType.TEXT_PLAIN_VALUE), description = "Une requête générique. Sous forme JSON ou de chaîne (cf. DataQuery<T>).") }, responses = {
					@ApiResponse(responseCode = "200", description = "Un résultat de requête pouvant être un comptage, une liste de données ou les deux (cf. DataQuery.Result<T>)."),
					@ApiResponse(responseCode = "500", description = "Un message d'exception si une erreur s'est produite.") })
	@GetMapping(path = "/execute-query", produces = MediaType.APPLICATION_JSON_VALUE)
	public default DataQuery.Result<T> executeQuery(@RequestParam DataQuery<T> query) throws E {
		// The query passes through mapQuery, the delegate, then mapResult; exceptions of type E
		// from the delegate propagate unchanged.
		return mapResult(getDelegate().executeQuery(mapQuery(query)));
	}

	/**
	 * Default hook: the query reaches the delegate unchanged.
	 */
	public default DataQuery<T> mapQuery(DataQuery<T> query) {
		return query;
	}
	
	/**
	 * Default hook: the delegate's result is returned unchanged.
	 */
	public default DataQuery.Result<T> mapResult(DataQuery.Result<T> result) {
		return result;
	}
}
