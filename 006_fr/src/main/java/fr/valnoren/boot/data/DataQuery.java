package fr.valnoren.boot.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.reflection.BeanFieldPath;
import fr.valnoren.boot.text.Formattable;
import fr.valnoren.boot.text.ParserException;
import fr.valnoren.boot.util.Streamable;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Une instance de cette classe représente une requête générique sur un
 * ensemble de données: un filtre, un tri et une pagination, ou un comptage.
 * <p>
 * Son format texte est
 * {@code find [Type] [skip n] [take n] [order by chemin [ascending|descending]] [where expression]},
 * ou {@code count [Type] [where expression]} pour un comptage; l'expression
 * filtrante est celle de {@link BooleanExpression}. Par exemple:
 * {@code find Person skip 3 take 6 order by name where age > 20 and name =~* 'alice'}.
 *
 * @param <T> Le type des données
 */
@Getter
@EqualsAndHashCode
public class DataQuery<T> implements Formattable {

    public static final String FIND_KEYWORD = "find";
    public static final String COUNT_KEYWORD = "count";
    public static final String SKIP_KEYWORD = "skip";
    public static final String TAKE_KEYWORD = "take";
    public static final String ORDER_KEYWORD = "order";
    public static final String BY_KEYWORD = "by";
    public static final String ASCENDING_KEYWORD = "ascending";
    public static final String DESCENDING_KEYWORD = "descending";
    public static final String WHERE_KEYWORD = "where";

    /**
     * Cette propriété tient le nombre d'items d'une requête qui n'en limite pas
     * le nombre: tous les items
     */
    public static final long DEFAULT_TAKE_COUNT = Long.MAX_VALUE;

    /**
     * L'expression filtrante, null pour tous les items
     */
    private final BooleanExpression filterExpression;

    /**
     * Le tri, null pour l'ordre de la source
     */
    private final SortOrder<T> order;

    private final long skipCount;

    private final long takeCount;

    /**
     * Une requête de comptage ne demande que le nombre d'items
     */
    private final boolean count;

    @SuppressWarnings("unchecked")
    protected DataQuery(@NonNull Builder<?> builder) {
        this.filterExpression = builder.filterExpression;
        this.order = (SortOrder<T>) builder.order;
        this.skipCount = builder.skipCount;
        this.takeCount = builder.takeCount;
        this.count = builder.count;
    }

    /**
     * @param s Une requête au format texte
     * @return La requête
     * @throws ParserException Si le texte n'est pas une requête valide
     */
    public static <T> DataQuery<T> parse(String s) {
        Parser parser = new Parser();
        if (!parser.parse(s)) {
            String expected = parser.getExpected();
            throw new ParserException(parser, String.format("Invalid data query%s.", expected != null ? " " + expected + " was expected" : ""));
        }

        return parser.getValue();
    }

    /**
     * @return Un constructeur de requête: tous les items, sans filtre ni tri
     */
    public static <T> Builder<DataQuery<T>> builder() {
        return new Builder<>(DataQuery::new);
    }

    /**
     * @param base La requête de départ
     * @return Un constructeur de requête initialisé par une autre requête
     */
    public static <T> Builder<DataQuery<T>> builder(@NonNull DataQuery<T> base) {
        Builder<DataQuery<T>> builder = builder();
        builder.filterExpression = base.filterExpression;
        builder.order = base.order;
        builder.skipCount = base.skipCount;
        builder.takeCount = base.takeCount;
        builder.count = base.count;
        return builder;
    }

    /**
     * Only the clauses that differ from the defaults are written, in the order the parser reads
     * them.
     */
    @Override
    public String format() {
        StringBuilder sb = new StringBuilder(count ? COUNT_KEYWORD : FIND_KEYWORD);
        if (skipCount != 0) {
            sb.append(' ').append(SKIP_KEYWORD).append(' ').append(skipCount);
        }
        if (takeCount != DEFAULT_TAKE_COUNT) {
            sb.append(' ').append(TAKE_KEYWORD).append(' ').append(takeCount);
        }
        if (order != null) {
            sb.append(' ').append(ORDER_KEYWORD).append(' ').append(BY_KEYWORD).append(' ').append(order.getFieldId())
                    .append(' ').append(order.isAscending() ? ASCENDING_KEYWORD : DESCENDING_KEYWORD);
        }
        if (filterExpression != null) {
            sb.append(' ').append(WHERE_KEYWORD).append(' ').append(filterExpression.format());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return format();
    }


    /**
     * Un constructeur de requête.
     *
     * @param <Q> Le type de requête construite
     */
    public static class Builder<Q> {

        private final Function<Builder<Q>, Q> constructor;

        private BooleanExpression filterExpression;

        private SortOrder<?> order;

        private long skipCount;

        private long takeCount = DEFAULT_TAKE_COUNT;

        private boolean count;

        protected Builder(@NonNull Function<Builder<Q>, Q> constructor) {
            this.constructor = constructor;
        }

        /**
         * @param filterExpression L'expression filtrante, null pour tous les items
         */
        public Builder<Q> where(BooleanExpression filterExpression) {
            this.filterExpression = filterExpression;
            return this;
        }

        public Builder<Q> skip(long skipCount) {
            this.skipCount = skipCount;
            return this;
        }

        public Builder<Q> take(long takeCount) {
            this.takeCount = takeCount;
            return this;
        }

        public Builder<Q> order(@NonNull String fieldId, boolean ascending) {
            this.order = new SortOrder<>(fieldId, ascending);
            return this;
        }

        public Builder<Q> count() {
            this.count = true;
            return this;
        }

        public Q build() {
            return constructor.apply(this);
        }
    }


    /**
     * Le résultat d'une requête: le nombre d'items pour un comptage, les items
     * sinon.
     *
     * @param <T> Le type des données
     */
    @Getter
    @EqualsAndHashCode
    public static class Result<T> implements Streamable<T> {

        /**
         * Le nombre d'items, null s'il n'a pas été compté
         */
        private final Long count;

        /**
         * Les items, null pour un comptage
         */
        private final List<T> data;

        @JsonCreator
        public Result(@JsonProperty("count") Long count, @JsonProperty("data") List<T> data) {
            this.count = count;
            this.data = data;
        }

        /**
         * {@inheritDoc}
         * <p>
         * Un comptage donne un stream vide.
         */
        @Override
        public Stream<T> stream() {
            return data != null ? data.stream() : Stream.empty();
        }

        /**
         * @param mapper La conversion d'un item
         * @return Le même résultat, chaque item converti
         */
        public <U> Result<U> map(@NonNull Function<? super T, ? extends U> mapper) {
            return new Result<>(count, data != null ? data.stream().map(mapper).collect(Collectors.toList()) : null);
        }
    }


    /**
     * The type name after find or count is read but not kept: the service queried knows its type.
     * The URL notation of UrlDataQueryTranslator leaves a dash before it, as in find-Person.
     */
    public static class Parser extends BooleanExpression.Parser {

        public static final char TYPE_SEPARATOR_CHAR = '-';

        public static final Set<String> QUERY_KEYWORDS = Set.of(FIND_KEYWORD, COUNT_KEYWORD);

        public static final Set<String> CLAUSE_KEYWORDS = Set.of(SKIP_KEYWORD, TAKE_KEYWORD, ORDER_KEYWORD, WHERE_KEYWORD);

        /**
         * Succeeds only if the whole input is consumed.
         */
        @Override
        public boolean parse(@NonNull String s) {
            setInput(s);
            if (!parseQuery()) {
                return false;
            }

            skipSpaces();
            return expecting(() -> isEndOfStream(getCharacter()), "the end of the query");
        }

        /**
         * The clauses are optional but come in the order skip, take, order by, where; the filter
         * expression runs to the end.
         */
        protected boolean parseQuery() {
            skipSpaces();
            if (!expecting(() -> parseKeyword(QUERY_KEYWORDS), "find or count")) {
                return false;
            }

            Builder<DataQuery<Object>> builder = builder();
            if (COUNT_KEYWORD.equals(getValue())) {
                builder.count();
            }

            parseCharacter(TYPE_SEPARATOR_CHAR);
            if (!parseNextSymbol()) {
                return false;
            }

            String keyword = getValue();
            if (keyword != null && !CLAUSE_KEYWORDS.contains(keyword)) {
                if (!parseNextSymbol()) {
                    return false;
                }
                keyword = getValue();
            }

            if (SKIP_KEYWORD.equals(keyword)) {
                skipSpaces();
                if (!expecting(this::parseUnsignedInteger, "a skip count")) {
                    return false;
                }
                builder.skip(((Number) getValue()).longValue());
                if (!parseNextSymbol()) {
                    return false;
                }
                keyword = getValue();
            }

            if (TAKE_KEYWORD.equals(keyword)) {
                skipSpaces();
                if (!expecting(this::parseUnsignedInteger, "a take count")) {
                    return false;
                }
                builder.take(((Number) getValue()).longValue());
                if (!parseNextSymbol()) {
                    return false;
                }
                keyword = getValue();
            }

            if (ORDER_KEYWORD.equals(keyword)) {
                skipSpaces();
                if (!expecting(() -> parseKeyword(Set.of(BY_KEYWORD)), "'" + BY_KEYWORD + "'")) {
                    return false;
                }
                skipSpaces();
                if (!expecting(this::parseFieldPath, "a field path")) {
                    return false;
                }
                String fieldPath = ((BeanFieldPath) getValue()).format();
                if (!parseNextSymbol()) {
                    return false;
                }
                keyword = getValue();
                boolean ascending = !DESCENDING_KEYWORD.equals(keyword);
                if (ASCENDING_KEYWORD.equals(keyword) || DESCENDING_KEYWORD.equals(keyword)) {
                    if (!parseNextSymbol()) {
                        return false;
                    }
                    keyword = getValue();
                }
                builder.order(fieldPath, ascending);
            }

            if (WHERE_KEYWORD.equals(keyword)) {
                if (!parseBooleanExpression()) {
                    return false;
                }
                builder.where(getValue());
            } else if (keyword != null) {
                setExpected("a clause");
                return false;
            }

            setValue(builder.build());
            return true;
        }

        /**
         * Reads the next symbol after spaces; the value is null at the end of the input.
         */
        protected boolean parseNextSymbol() {
            skipSpaces();
            if (isEndOfStream(getCharacter())) {
                setValue(null);
                return true;
            }

            return parseSymbol();
        }

    }

}
