package fr.valnoren.boot.data;

import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Une instance de cette classe représente une expression {@link Filtering filtrante}
 * portant sur des données.
 *
 * @param <T> Le type de données
 */
@RequiredArgsConstructor
public class DataFilter<T> {

    /**
     * Cette propriété tient l'expression filtrante
     */
    @NonNull
    @Getter
    private final BooleanExpression expression;

    /**
     * Ce constructeur initialise le filtre par une expression au format DSL
     * décrite dans {@link Filtering}.
     * @param expression L'expression en format DSL
     */
    public DataFilter(String expression) {
        // The DSL text is parsed once, here, and only the parsed expression is kept. A null result
        // is rejected by the Lombok null check.
        this(BooleanExpression.parse(expression));
    }

    /**
     * Ce constructeur initialise le filtre par une expression de comparaison simple.
     * @param fieldPath Le même paramètre qu'un {@link ComparisonExpression}
     * @param operator Le même paramètre qu'un {@link ComparisonExpression}
     * @param value Le même paramètre qu'un {@link ComparisonExpression}
     */
    public DataFilter(String fieldPath, ComparisonOperator operator, Object value) {
        // Wraps a single comparison. The Lombok-generated constructor still applies its @NonNull
        // check to the resulting expression.
        this(new ComparisonExpression(fieldPath, operator, value));
    }

}
