package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.mvc.controller.AbstractController;
import fr.valnoren.boot.mvc.event.DispatchEventBus;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The page controller of the home page (GET /).
 */
@Controller
@RequestMapping("/")
public class HomeController extends AbstractController<HomeView> {

    public HomeController(DispatchEventBus eventBus, HomeView view) {
        super(eventBus, view);
    }

    /**
     * Called on GET / with the repository injected.
     */
    protected void onStart(VehicleRepository repository) {
        getView().setVehicleCount(repository.countItems());
    }
}
