/*
 * Adds operation history queries to any client that can supply a REST web client. Both default
 * methods issue GET requests on that client and wrap any failure in an IllegalStateException.
 */
package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.util.OperationResult;
import fr.valnoren.boot.web.rest.RestWebClient;

import java.util.List;

import lombok.NonNull;

public interface RestOperationHistoryClient
{
	RestWebClient<?> getOperationHistoryRestWebClient();

	default OperationResult getOperationResult(@NonNull String id)
	{
		try
		{
			return getOperationHistoryRestWebClient().get("/get-operation-result", MultiValueMap.of("id", id), OperationResult.class);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Paging values pass straight through as string query parameters, so skipCount 20 and
	 * takeCount 10 become "20" and "10"; no bounds are checked here.
	 */
	default List<OperationResult> getOperationResults(String source, int skipCount, int takeCount)
	{
		try
		{
			return getOperationHistoryRestWebClient().get("/get-operation-results", MultiValueMap.of("source", source, "skipCount", String.valueOf(skipCount), "takeCount", String.valueOf(takeCount)),
					new ParameterizedTypeReference<List<OperationResult>>()
					{
					});
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
