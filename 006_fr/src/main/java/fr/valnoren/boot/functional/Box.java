package fr.valnoren.boot.functional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A mutable holder of one value, for example to change a value from inside a lambda.
 *
 * @param <T>
 *            type of the value
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Box<T> {

	private T value;

}
