package fr.valnoren.boot.spring.service.rest;

import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

public abstract class AbstractRestDataService<T, E extends Exception> implements DataService<T, E>
{
    protected abstract <U extends DataService<T, E>> U getDelegate();

    @Override
    @GetMapping(path = "/execute-query", produces = "application/json")
    public DataQuery.Result<T> executeQuery(@RequestParam DataQuery<T> query) throws E
    {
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
