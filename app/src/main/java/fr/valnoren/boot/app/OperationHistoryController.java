/*
 * Serves the operation history routes defined by RestOperationHistoryService and supplies only the
 * repository, through the Lombok getter. The repository is the in-memory bean declared in
 * BootApplication, the same one OperationDataController queries.
 */
package fr.valnoren.boot.app;

import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.spring.service.rest.RestOperationHistoryService;
import fr.valnoren.boot.util.OperationResult;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The operation history on GET /service/rest/operation-history/get-operation-result and
 * /service/rest/operation-history/get-operation-results, kept in memory.
 */
@RestController
@RequestMapping("/service/rest/operation-history")
@RequiredArgsConstructor
public class OperationHistoryController implements RestOperationHistoryService {

    @Getter
    private final DataRepository<OperationResult> operationResultRepository;
}
