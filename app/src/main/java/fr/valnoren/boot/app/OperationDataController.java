/*
 * Exposes the in-memory operation history to queries by wrapping the injected repository in a
 * RepositoryDataServiceAdapter, the DataService that the RestDataService routes reach through
 * getDelegate.
 */
package fr.valnoren.boot.app;

import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.data.service.RepositoryDataServiceAdapter;
import fr.valnoren.boot.spring.service.rest.RestDataService;
import fr.valnoren.boot.util.OperationResult;

import lombok.Getter;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Queries the in-memory operation history on GET /service/rest/operation-history/execute-query?query=….
 */
@RestController
@RequestMapping("/service/rest/operation-history")
public class OperationDataController implements RestDataService<OperationResult, IllegalStateException> {

    @Getter
    private final DataService<OperationResult, IllegalStateException> delegate;

    public OperationDataController(DataRepository<OperationResult> operationResultRepository) {
        // The constructor reference is the factory the adapter uses to make exceptions of the
        // service's declared type, IllegalStateException, matching the second type argument of
        // RestDataService.
        delegate = new RepositoryDataServiceAdapter<>(operationResultRepository, IllegalStateException::new);
    }
}
