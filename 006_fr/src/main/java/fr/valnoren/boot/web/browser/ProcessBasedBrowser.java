/*
 * Opens a URI by starting a process chosen from the Platform's operating system. Windows uses
 * rundll32's URL handler, macOS uses open, and Unix uses a shell chain over a fixed list of
 * browsers. Any other system throws UnsupportedOperationException.
 */
package fr.valnoren.boot.web.browser;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.util.Platform;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

public class ProcessBasedBrowser implements Browser {

    @NonNull
    private final Platform platform;

    @Override
    public void launch(@NonNull URI uri) throws IOException {
        Platform.OperatingSystem operatingSystem = this.platform.getOperatingSystem();
        if (operatingSystem == Platform.OperatingSystem.WINDOWS) {
            new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", uri.toString()).start();
            return;
        }

        if (operatingSystem == Platform.OperatingSystem.MAC_OS) {
            new ProcessBuilder("open", uri.toString()).start();
            return;
        }

        if (operatingSystem == Platform.OperatingSystem.UNIX) {
            String url = uri.toString();
            List<String> browsers = Arrays.asList("epiphany", "firefox", "mozilla", "konqueror", "netscape", "opera", "links", "lynx");
            // Try each browser in turn; the URL is passed as positional parameter $1, never parsed by the shell
            String command = browsers.stream()
                    .map((browser) -> Strings.concat(browser, " \"$1\""))
                    .collect(Collectors.joining(" || "));
            // The trailing "sh" fills $0, so the URL becomes $1. start() does not wait, so a chain
            // in which every browser fails reports no error here.
            new ProcessBuilder("sh", "-c", command, "sh", url).start();
            return;
        }

        throw new UnsupportedOperationException();
    }

    public ProcessBasedBrowser(@NonNull Platform platform) {
        this.platform = platform;
    }
}
