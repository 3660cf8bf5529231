/*
 * Converts camelCase Java names into uppercase snake-case database names. Table names get a
 * trailing S, and column names first have uid keywords replaced by the base class's
 * replaceKeywords. Quoted identifiers skip all of this, since mapIdentifier returns them
 * unchanged.
 */
package fr.valnoren.boot.marco.data;

import java.util.Map;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

/**
 * Naming strategy for tables and columns.
 *
 */
public class StandardNamingStrategy extends HibernateNamingStrategy {

    private static final char NAME_WORD_SEPARATOR_CHAR = '_';

    /** Replacements of uid in json properties by id in database column names. */
    private static final Map<String, String> COLUMN_KEYWORD_REPLACEMENT_MAP =
            Map.of("uid", "id", "_uid", "_id");

    @Override
    public Identifier toPhysicalTableName(Identifier name, final JdbcEnvironment jdbcEnvironment) {
        // The suffix is added after conversion, so Order becomes ORDER and then ORDERS.
        return mapIdentifier(s -> mapName(s) + "S", name);
    }

    @Override
    public Identifier toPhysicalColumnName(final Identifier name, final JdbcEnvironment jdbcEnvironment) {
        // Keyword replacement runs before case conversion, so a column named uid becomes id and
        // then ID.
        return mapIdentifier(s -> mapName(replaceKeywords(s, COLUMN_KEYWORD_REPLACEMENT_MAP)), name);
    }

    @Override
    public String mapName(final String name) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                // A separator goes in only when both neighbours are lowercase. So fluidLevel gives
                // FLUID_LEVEL, userID gives USERID, and the first character never gets a leading
                // underscore.
                if (!isPreviousUpperCase(name, i) && !isNextUpperCase(name, i)) {
                    sb.append(NAME_WORD_SEPARATOR_CHAR);
                }
                sb.append(c);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    private boolean isPreviousUpperCase(final String s, final int i) {
        return i == 0 || Character.isUpperCase(s.charAt(i - 1));
    }

    private boolean isNextUpperCase(final String s, final int i) {
        return i >= s.length() - 1 || Character.isUpperCase(s.charAt(i + 1));
    }

}
