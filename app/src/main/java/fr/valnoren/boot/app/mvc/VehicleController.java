package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.data.source.RepositoryDataSource;
import fr.valnoren.boot.mvc.controller.AbstractCrudRepositoryController;
import fr.valnoren.boot.mvc.controller.support.DataExportSupport;
import fr.valnoren.boot.mvc.controller.support.DataImportSupport;
import fr.valnoren.boot.mvc.controller.support.PostBackSupport;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.ui.data.DataExport;
import fr.valnoren.boot.ui.data.DataImport;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The CRUD screens of the vehicles: list (GET /vehicles), create, edit, save, delete, post-back of the edition form,
 * export to CSV and import from CSV.
 */
@Controller
@RequestMapping("/vehicles")
public class VehicleController extends AbstractCrudRepositoryController<Vehicle, VehicleListView, VehicleEditionView>
        implements PostBackSupport<Vehicle>, DataExportSupport<Vehicle>, DataImportSupport<Vehicle> {

    public VehicleController(DispatchEventBus eventBus, VehicleListView view, VehicleEditionView editionView,
                             VehicleRepository repository) {
        super(eventBus, view, editionView, repository);
    }

    @Override
    protected Vehicle createModel() {
        return new Vehicle();
    }

    /**
     * Called on GET /vehicles: the table shows the repository, and the result of the last command is shown.
     */
    protected void onStart(Model springModel) {
        getView().setDataSource(new RepositoryDataSource<>(getRepository()));
        getView().setCommandResult(getLastCommandResult(springModel));
    }

    /**
     * Called on the edition routes: the validation errors of a refused save are shown next to the inputs.
     */
    protected void onEdit(Model springModel) {
        getEditionView().setErrors((BindingResult) springModel.getAttribute(BindingResult.MODEL_KEY_PREFIX + "editionModel"));
    }

    @Override
    public void onExport(DataExport<Vehicle> dataExport) {
        dataExport.run(getRepository());
    }

    @Override
    public void onImport(DataImport<Vehicle> dataImport) {
        dataImport.stream().forEach(getRepository()::saveItem);
    }
}
