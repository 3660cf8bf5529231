package fr.valnoren.boot.data.repository;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.filtering.JpaPredicateBuilder;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Spring Data JPA repository which is also a {@link DataRepository}: filters are run through
 * {@link JpaPredicateBuilder}. The data repository methods are default methods, so Spring Data
 * derives no query from their names.
 *
 * @param <T>  entity type
 * @param <ID> entity id type
 */
@NoRepositoryBean
public interface JpaRepository<T, ID> extends org.springframework.data.jpa.repository.JpaRepository<T, ID>,
    JpaSpecificationExecutor<T>, DataRepository<T> {

    @Override
    default long countItems(DataFilter<T> filter) {
        return count(toSpecification(filter));
    }

    /**
     * The id attribute is read from the entity model; JpaPredicateBuilder converts the text to
     * its type.
     */
    @Override
    default Optional<T> findItem(String id) {
        return findOne((root, query, criteriaBuilder) -> new ComparisonExpression(
            root.getModel().getId(root.getModel().getIdType().getJavaType()).getName(), ComparisonOperator.EQUALS, id)
            .accept(new JpaPredicateBuilder(root, criteriaBuilder)));
    }

    @Override
    default List<T> findItems(DataFilter<T> filter, SortOrder<T> order, long skipCount, long takeCount) {
        final Sort sort = order != null
            ? Sort.by(order.isAscending() ? Sort.Direction.ASC : Sort.Direction.DESC, order.getFieldId())
            : Sort.unsorted();
        // A page request counts whole pages, so its offset is replaced by the skip count.
        return findAll(toSpecification(filter), new PageRequest(0, (int) Math.min(takeCount, Integer.MAX_VALUE), sort) {
            @Override
            public long getOffset() {
                return skipCount;
            }
        }).getContent();
    }

    @Override
    default T saveItem(T item) {
        return save(item);
    }

    @Override
    default void deleteItem(String id) {
        findItem(id).ifPresent(this::delete);
    }

    @Override
    default void deleteItem(T item) {
        delete(item);
    }

    /**
     * Without a filter the predicate is null, which Spring Data reads as no restriction.
     */
    private Specification<T> toSpecification(DataFilter<T> filter) {
        return (root, query, criteriaBuilder) -> filter != null
            ? filter.getExpression().accept(new JpaPredicateBuilder(root, criteriaBuilder))
            : null;
    }
}
