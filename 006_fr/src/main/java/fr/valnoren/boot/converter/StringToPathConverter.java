package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link Path}.
 * 
 * @categorie Conversion
 */
public class StringToPathConverter
        implements
            Converter<String, Path> {

    @Override
    public Path convert(String source) {
        // Null yields null; Paths.get uses the default file system and throws InvalidPathException
        // on text it cannot accept.
        return source != null ? Paths.get(source) : null;
    }

}
