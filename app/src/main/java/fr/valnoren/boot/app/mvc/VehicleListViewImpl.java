/*
 * Request-scoped list view: initComponents builds a table with name, seats, electric and range
 * columns labelled from the Vehicle message source, plus edit and delete link columns, and an
 * exporter and importer. The data source set by the controller goes straight into the table, and
 * setCommandResult turns the last command's result into one line of text.
 */
package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.i18n.StandardMessageSources;
import fr.valnoren.boot.mvc.util.CommandResult;
import fr.valnoren.boot.mvc.view.AbstractView;
import fr.valnoren.boot.ui.command.RouteCommand;
import fr.valnoren.boot.ui.data.DataColumn;
import fr.valnoren.boot.ui.data.DataTable;
import fr.valnoren.boot.ui.form.data.DataExporter;
import fr.valnoren.boot.ui.form.data.DataImporter;
import fr.valnoren.boot.ui.rendering.CellRenderers;
import fr.valnoren.boot.web.Urls;

import lombok.Getter;

import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

@Getter
@Component
@RequestScope
public class VehicleListViewImpl extends AbstractView implements VehicleListView {

    private DataTable<Vehicle> table;
    private DataExporter exporter;
    private DataImporter importer;
    /**
     * The text of the last command's result, shown above the table.
     */
    private String commandMessage;

    @Override
    protected void initComponents() {
        final var messageSource = StandardMessageSources.forModel(Vehicle.class);
        // Both link columns read the uid and have a null title; the renderer labels each link with
        // the command text and builds a route by appending the uid as query parameter uid to /edit
        // or to /delete.
        final var editColumn = new DataColumn("uid", (String) null);
        editColumn.setCellRenderer(CellRenderers.forHyperlink(getCommandMessage("edit"),
                uid -> new RouteCommand(Urls.appendQueryParameter("/edit", "uid", uid), true)));
        final var deleteColumn = new DataColumn("uid", (String) null);
        deleteColumn.setCellRenderer(CellRenderers.forHyperlink(getCommandMessage("delete"),
                uid -> new RouteCommand(Urls.appendQueryParameter("/delete", "uid", uid), true)));
        table = new DataTable<>(new DataColumn("name", messageSource), new DataColumn("seats", messageSource),
                new DataColumn("electric", messageSource), new DataColumn("range", messageSource), editColumn, deleteColumn);
        exporter = new DataExporter();
        importer = new DataImporter();
    }

    @Override
    public DataSource<Vehicle> getDataSource() {
        return table.getDataSource();
    }

    @Override
    public void setDataSource(DataSource<Vehicle> dataSource) {
        table.setDataSource(dataSource);
    }

    @Override
    public void setCommandResult(CommandResult commandResult) {
        // Null clears the text. Otherwise it is the command's label, a colon, the status
        // translation and, only when a message exists, that message in parentheses: a label Save,
        // a status translated as Done and a message uid 3 give Save: Done (uid 3).
        commandMessage = commandResult == null ? null
                : getCommandMessage(commandResult.getCommandId()) + ": " + commandResult.getStatus().translation()
                        + (commandResult.getMessage() != null ? " (" + commandResult.getMessage() + ")" : "");
    }
}
