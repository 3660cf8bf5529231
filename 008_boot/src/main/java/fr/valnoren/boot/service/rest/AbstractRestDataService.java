/*
 * Exposes query execution as an HTTP GET endpoint that hands each query unchanged to a
 * subclass-supplied delegate and returns its result.
 */
package fr.valnoren.boot.service.rest;

import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

public abstract class AbstractRestDataService<T, E extends Exception> implements DataService<T, E> {

    /**
     * Called on every request, so the delegate decides where queries actually run.
     */
    protected abstract <U extends DataService<T, E>> U getDelegate();

    @GetMapping("/execute-query")
    @Override
    public DataQuery.Result<T> executeQuery(@RequestParam DataQuery<T> query) throws E {
        return getDelegate().executeQuery(query);
    }

}
