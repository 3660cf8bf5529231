package fr.valnoren.boot.ui.command;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.ui.loader.Spinner;

import lombok.NonNull;

/**
 * A {@link JavaScriptBasedCommand} for showing a set {@link Spinner} on page load while the {@link Command} is executed.
 */
public class AwaitableCommand extends JavaScriptBasedCommand {

    /**
     * Creates an instance of {@link AwaitableCommand} with the specified command and spinner.
     *
     * @param command The {@link Command} to execute.
     * @param spinner The {@link Spinner} to display while the {@link Command} is executed.
     */
    public AwaitableCommand(Command command, @NonNull Spinner spinner) {
        // The script makes the spinner element visible before setting window.location.href, so the
        // spinner shows while the delegate's link loads. The spinner id is read each time a link
        // is generated.
        super(
                command,
                (c, m) -> Strings.concat(
                        "(() => { document.getElementById('",
                        spinner.getId(),
                        "').style.visibility = 'visible'; window.location.href = '",
                        c.toLink(m),
                        "'; })()"
                )
        );
    }
}
