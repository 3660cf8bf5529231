package fr.valnoren.boot.ui.form.data;

import fr.valnoren.boot.ui.Button;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.button.IconButton;
import fr.valnoren.boot.ui.command.RouteCommand;
import fr.valnoren.boot.web.Urls;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class DataExporter extends Component {
    public static final String EXPORT_ROUTE = "/export";
    /**
     * Request parameter holding the id of the exporter, which the export route requires.
     */
    public static final String SOURCE_PARAMETER_NAME = "source";

    private final Button exportButton;

    /**
     * Builds a download icon button that routes to EXPORT_ROUTE with this exporter's id as source,
     * with its tooltip taken from the "export" message key.
     */
    public DataExporter() {
        exportButton = new IconButton("/images/icons/download.svg");
        exportButton.setCommand(new RouteCommand(Urls.appendQueryParameter(EXPORT_ROUTE, SOURCE_PARAMETER_NAME, getId()), true));
        setTooltip(getCommandMessageSource().getMessage("export"));
    }
}
