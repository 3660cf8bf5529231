package fr.valnoren.boot.spring.service.rest;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.util.OperationResult;

import java.util.List;

import lombok.NonNull;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Interface représentant un service exposé via REST qui produit une trace
 * des opérations effectuées sur une source externe au service.
 */
public interface RestOperationHistoryService {
	
	public DataRepository<OperationResult> getOperationResultRepository();
	
	/**
	 * Enregistrer les informations du résultat d'une opération.
	 * 
	 * @param operationResult Les informations du résultat d'une opération.
	 * @return Un identifiant de donnée du résultat.
	 */	
	public default String saveOperationResult(@NonNull OperationResult operationResult) {
		// The id is read from the item returned by saveItem, not from the argument.
		return getOperationResultRepository().saveItem(operationResult).getId();
	}

	/**
	 * Consulter les informations du résultat d'une opération.
	 * 
	 * @param id L'identifiant de l'opération.
	 * @return Les informations du résultat d'une opération.
	 */
    @GetMapping(path = "/get-operation-result", produces = MediaType.APPLICATION_JSON_VALUE)
    public default OperationResult getOperationResult(@RequestParam String id) {
    	// No sort order is needed for a single match; when no item has this id, get() throws
    	// NoSuchElementException.
    	return getOperationResultRepository().stream(
				new DataFilter<>("id", ComparisonOperator.EQUALS, id),
    			null
				).findAny().get();
    }

	/**
	 * Consulter les résultats d'une source de données.
	 * 
	 * @param source L'identifiant de la source de données.
	 * @param skipCount Le nombre de résultats à ignorer.
	 * @param takeCount Le nombre maximum de résultats à retourner.
	 * @return Les résultats d'une source de données.
	 */    
    @GetMapping(path = "/get-operation-results", produces = MediaType.APPLICATION_JSON_VALUE)
    public default List<OperationResult> getOperationResults(@RequestParam String source, int skipCount, int takeCount) {
    	// Matches on source only, ordered by timestamp, then paged by skipCount and takeCount.
    	return getOperationResultRepository().findItems(
				new DataFilter("source", ComparisonOperator.EQUALS, source),
				new SortOrder("timestamp", false),
				skipCount,
				takeCount);

    }
}
