package fr.valnoren.boot.spring.service.rest;

import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * A REST data service with Spring.
 *
 * @param <T> The type of data processed.
 * @param <E> The type of exception that can be thrown.
 *
 */
public abstract class AbstractRestDataService<T, E extends Exception> implements DataService<T, E>
{
    /**
     * U is inferred at each call site, so subclasses may return any DataService for the same T and
     * E.
     */
    protected abstract <U extends DataService<T, E>> U getDelegate();

    @Override
    @GetMapping(path = "/execute-query", produces = "application/json")
    public DataQuery.Result<T> executeQuery(@RequestParam DataQuery<T> query) throws E
    {
        // The query is mapped before delegation and the result after. Both hooks default to
        // identity.
        return mapResult(getDelegate().executeQuery(mapQuery(query)));
    }
    
    protected DataQuery<T> mapQuery(DataQuery<T> query)
    {
        return query;
    }

    protected DataQuery.Result<T> mapResult(DataQuery.Result<T> result)
    {
        return result;
    }
}
