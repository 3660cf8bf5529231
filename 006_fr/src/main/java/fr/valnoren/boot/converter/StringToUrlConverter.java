package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link URL}.
 * 
 * @categorie Conversion
 */
public class StringToUrlConverter
        implements
            Converter<String, URL> {

    @Override
    public URL convert(String source) {
        try {
            // Parsing as a URI first rejects bad syntax; toURL throws IllegalArgumentException for
            // a relative URI, which is not caught here.
            return source != null ? new URI(source).toURL() : null;
        } catch (URISyntaxException | MalformedURLException ex) {
            // Checked parse failures are wrapped unchecked because convert declares no checked
            // exceptions.
            throw new IllegalStateException(ex);
        }
    }

}
