package fr.valnoren.boot.marco.data;

import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategy;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

/**
 * Base class for naming strategies. In addition to what {@link PhysicalNamingStrategy} already does, this class takes
 * care of the case of quoted identifiers.
 *
 */
public abstract class HibernateNamingStrategy implements PhysicalNamingStrategy {

    /**
     * Catalog, schema, table, sequence and column names all use the same mapName by default.
     * Subclasses override one method to treat one kind differently.
     */
    @Override
    public Identifier toPhysicalCatalogName(Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return mapIdentifier(this::mapName, name);
    }

    @Override
    public Identifier toPhysicalSchemaName(Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return mapIdentifier(this::mapName, name);
    }

    @Override
    public Identifier toPhysicalTableName(Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return mapIdentifier(this::mapName, name);
    }

    @Override
    public Identifier toPhysicalSequenceName(Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return mapIdentifier(this::mapName, name);
    }

    @Override
    public Identifier toPhysicalColumnName(Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return mapIdentifier(this::mapName, name);
    }

    /**
     * Converts the name if it is not quoted.
     *
     * @param mapper     the mapper to use to rename the identifier
     * @param identifier the identifier
     * @return the converted identifier if not quoted, the same if quoted or null
     */
    protected Identifier mapIdentifier(final UnaryOperator<String> mapper, final Identifier identifier) {
        // Quoted identifiers are kept as written and null passes through, so mapper never receives
        // null and only unquoted names are rewritten.
        return identifier != null && !identifier.isQuoted()
                ? Identifier.toIdentifier(mapper.apply(identifier.getText()))
                : identifier;
    }

    /**
     * Maps a name.
     *
     * @param name the name to convert
     * @return the converted name
     */
    public abstract String mapName(String name);

    /**
     * Replaces some keywords in a name for enhanced conversion of Json properties to database names.
     *
     * @param name                  the name
     * @param keywordReplacementMap the replacement map
     * @return name with replaced keywords
     */
    protected String replaceKeywords(String name, final Map<String, String> keywordReplacementMap) {
        // Each pair replaces a key only where it is a word part of the name (no letter or digit
        // before it, no lowercase letter or digit after it), so fluidLevel keeps its uid. A later
        // key can match text produced by an earlier one, and the order follows the map's iteration.
        for (final Map.Entry<String, String> entry : keywordReplacementMap.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            name = name.replaceAll("(?<![A-Za-z0-9])" + Pattern.quote(key) + "(?![a-z0-9])",
                    Matcher.quoteReplacement(value));
        }
        return name;
    }

}
