package fr.valnoren.boot.data;

import fr.valnoren.boot.util.Streamable;

import java.util.Set;
import java.util.stream.Stream;

/**
 * Une instance de cette interface expose des opérations génériques basiques sur
 * un ensemble de données.
 *
 * @param <T>
 *            Le type des données
 */
public interface DataQueryable<T>
        extends
            Streamable<T> {

    /**
     * @return Les clés des éléments de cet ensemble
     */
    public Set<String> keySet();

	/**
	 * @param key
	 *            Une clé
	 * @return Un élément associé à une clé
	 */
    public T get(String key);

    /**
     * {@inheritDoc}
     * <p>
     * Un item est accessible via {@link #keySet()} et {@link #get(String)}.
     */
    @Override
    public default Stream<T> stream() {
        // Each element is fetched by one get call as the stream is consumed. A key with no element
        // yields whatever get returns for it.
        return keySet().stream().map(this::get);
    }

}
