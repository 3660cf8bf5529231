/*
 * Contract for opening a URI outside the application, where launching may fail with IOException.
 */
package fr.valnoren.boot.web.browser;

import java.io.IOException;
import java.net.URI;

public interface Browser {

    void launch(URI uri) throws IOException;
}
