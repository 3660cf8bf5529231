/*
 * Adapts a value reached through a getter and setter into a Property. It records whether setValue
 * changed the value, and reset writes back the value that was read at construction.
 */
package fr.valnoren.boot.data.binding;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DelegatedProperty<T> implements Property<T>
{
	@Getter @NonNull private final String id;
	@NonNull private final Supplier<T> getter;
	@NonNull private final Consumer<T> setter;
	private final T initialValue;

	private boolean valueChanged;

	public DelegatedProperty(final String id, @NonNull final Supplier<T> getter, final Consumer<T> setter)
	{
		// The getter is read once here to capture the value that reset restores. The setter's null
		// check comes from the private constructor.
		this(id, getter, setter, getter.get(), false);
	}

	@Override
	public boolean hasValueChanged()
	{
		return this.valueChanged;
	}

	@Override
	public T getValue()
	{
		return this.getter.get();
	}

	@Override
	public boolean setValue(final T value)
	{
		// Compares with the current getter value, so an equal value returns false and leaves the
		// changed flag as it was.
		if (Objects.equals(this.getValue(), value))
		{
			return false;
		}

		this.setter.accept(value);
		this.valueChanged = true;

		return true;
	}

	@Override
	public void reset()
	{
		// The setter is called even if nothing changed since construction.
		this.setter.accept(this.initialValue);
		this.valueChanged = false;
	}
}
