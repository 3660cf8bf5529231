package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.mvc.util.CommandResult;
import fr.valnoren.boot.mvc.view.ListView;

/**
 * The list of the vehicles, with their export and import.
 */
public interface VehicleListView extends ListView<Vehicle> {

    /**
     * @param commandResult the result of the last command (save, delete, import), or {@code null}.
     */
    void setCommandResult(CommandResult commandResult);
}
