package fr.valnoren.boot.functional;

import java.io.Serializable;

import lombok.Data;

/**
 * POJO to store a {@link Quartet} of values.
 * 
 * @param <T1>
 *            type of first value
 * @param <T2>
 *            type of second value
 * @param <T3>
 *            type of third value
 * @param <T4>
 *            type of fourth value
 */
@Data
public class Quartet<T1, T2, T3, T4> implements Serializable {

	private static final long serialVersionUID = 8259695093841069126L;

	/**
	 * Serializable only when every value is serializable. Equality compares all four values.
	 */
	private final T1 firstValue;
	private final T2 secondValue;
	private final T3 thirdValue;
	private final T4 fourthValue;

}
