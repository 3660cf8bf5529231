package fr.valnoren.boot.ui;

import fr.valnoren.boot.i18n.StandardMessageSources;
import fr.valnoren.boot.identity.Describable;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.reflection.DynamicReflector;
import fr.valnoren.boot.reflection.FieldPath;
import fr.valnoren.boot.ui.component.PostBackComponent;
import fr.valnoren.boot.ui.event.ValueChangeEvent;
import fr.valnoren.boot.ui.event.ValueChangeEventHandler;
import fr.valnoren.boot.ui.form.binding.Binding;
import fr.valnoren.boot.ui.form.binding.BindingContext;
import fr.valnoren.boot.util.Registration;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.lang.reflect.Field;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.springframework.core.GenericTypeResolver;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public abstract class Input<T> extends PostBackComponent implements Nameable, Describable
{
	/**
	 *	The name of the unbound dynamic field map.
	 *
	 *	@see #boundFieldPath
	 */
	public static final String UNBOUND_FIELD_PATH = "unboundFieldMap";
	
	/**
	 *	The bound object.
	 *
	 *	@apiNote only used when the component is bound.
	 *
	 *	@see #isBound()
	 */
	private Object boundObject;
	
	/**
	 *	The path of the bound field, can be "{@value #UNBOUND_FIELD_PATH}[<idOrName>]" for an unbound component
	 *	(e.g. "unboundFieldMap[field]").
	 */
	@NonNull
	private final String boundFieldPath;
	
	private String name;
	private String description;
	@Setter(AccessLevel.NONE)
	private boolean nameChanged;
	private String placeholder;
	private boolean required;
	private boolean readOnly;
	private boolean focused;
	private boolean ignoreConstraints;
	private boolean ignoreErrors;
	private String errorMessage;
	
	/**
	 *	Get the name of this component.
	 *
	 *	<p>If the name has not been changed and the component is bound, the name is resolved from the bound field
	 *	path using the message source of the bound object's class. Else it is the value set with the field.</p>
	 *
	 *	@return	the name computed based on the bound path or the value of the {@code name} field.
	 */
	@Override
	public String getName()
	{
		// nameChanged lets an explicit setName(null) stick instead of falling back to the message
		// source lookup.
		if (name != null || nameChanged)
			return name;
		
		return isBound()
			? StandardMessageSources.forModel(getBoundObject().getClass()).getMessage(boundFieldPath, new Object[0])
			: null;
	}
	
	public void setName(final String name)
	{
		this.name = name;
		nameChanged = true;
	}
	
	public boolean isBound()
	{
		// Both a bound object and a path not of the "unboundFieldMap[...]" form are required.
		return boundObject != null && !isUnbound();
	}
	
	protected boolean isUnbound()
	{
		final int length = UNBOUND_FIELD_PATH.length();
		// The '[' must directly follow the prefix, so a real field such as "unboundFieldMapX"
		// still counts as bound.
		return boundFieldPath.startsWith(UNBOUND_FIELD_PATH) && boundFieldPath.length() > length
			&& boundFieldPath.charAt(length) == '[';
	}
	
	public Object getBoundObject()
	{
		// Unbound inputs read and write through the request's BindingContext object rather than
		// the boundObject field.
		return !isBound() ? BindingContext.getInstance().getBoundObject() : boundObject;
	}
	
	/**
	 *	Set the bound object.
	 *
	 *	<p>The method also check {@link org.springframework.lang.NonNull}, {@link NotNull}, {@link NotEmpty} and
	 *	{@link NotBlank} annotations on the bound field, and set the required property if any of them is present.</p>
	 *
	 *	@param	boundObject the object to set, can be {@code null}.
	 *
	 *	@return	{@code true} if the component is now bound and its constraints were checked, {@code false} otherwise.
	 */
	public boolean setBoundObject(final Object boundObject)
	{
		this.boundObject = boundObject;
		// Constraint annotations are read only for bound inputs that do not ignore constraints.
		// This can set required to true but never clears it.
		if (isBound() && !isIgnoreConstraints())
		{
			final Field field = getBoundField();
			if (field.isAnnotationPresent(org.springframework.lang.NonNull.class) || field.isAnnotationPresent(NotNull.class)
				|| field.isAnnotationPresent(NotEmpty.class) || field.isAnnotationPresent(NotBlank.class))
			{
				setRequired(true);
			}
			// This returns true even when no constraint annotation was found.
			return true;
		}
		
		return false;
	}
	
	/**
	 *	Get the bound field.
	 *
	 *	@return	the bound field.
	 */
	protected Field getBoundField()
	{
		if (!isBound())
			throw new IllegalStateException("Input is not bindable.");
		
		try
		{
			final Class<?> type = getBoundObject().getClass();
			return DynamicReflector.getField(type, boundFieldPath);
		}
		catch (final NoSuchFieldException ex)
		{
			throw new IllegalStateException("Unable to get bound field \"" + boundFieldPath + "\".");
		}
	}
	
	/**
	 *	Get the type of the input value, resolved from the return type of {@link #getValue()}.
	 *
	 *	@return	the type of the input value.
	 */
	@SuppressWarnings("unchecked")
	protected Class<T> getValueType()
	{
		try
		{
			// T is taken from the runtime subclass's getValue return type, so subclasses should
			// fix T to a concrete type.
			return (Class<T>) GenericTypeResolver.resolveReturnType(getClass().getMethod("getValue"), getClass());
		}
		catch (NoSuchMethodException | SecurityException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
	
	/**
	 *	Get the input value.
	 *
	 *	@param	type the value type, it is recommended that it is the same as {@link #getValueType()} value.
	 *
	 *	@return	the value, can be {@code null}.
	 *
	 *	@see	#getValue()
	 */
	public T getValue(@NonNull final Class<T> type)
	{
		return new Binding(getBoundObject(), getBoundFieldPath()).getValue(type);
	}
	
	/**
	 *	Get the input value.
	 *
	 *	@return	the value, can be {@code null}.
	 *
	 *	@see	#getValue(Class)
	 */
	public T getValue()
	{
		return getValue(getValueType());
	}
	
	/**
	 *	Set a (simple) value to the input.
	 *
	 *	@apiNote this method cannot be used on bound inputs.
	 *
	 *	@param	value the value to set.
	 *
	 *	@throws	IllegalStateException if the input is bound.
	 */
	public void setValue(final T value)
	{
		if (isBound())
			throw new IllegalStateException("This method should not be used for bound inputs.");
		
		new Binding(getBoundObject(), getBoundFieldPath()).setValue(value);
	}
	
	/**
	 *	Set the error message of this input.
	 *
	 *	<p>If the error message is not {@code null}, then {@link #setIgnoreErrors(boolean)} is set to {@code false}.</p>
	 *
	 *	@param	errorMessage the error message to set, can be {@code null} to clear errors.
	 */
	public void setErrorMessage(final String errorMessage)
	{
		this.errorMessage = errorMessage;
		// A non-null message turns ignoreErrors off, and null turns it back on.
		ignoreErrors = errorMessage == null;
	}
	
	/**
	 *	Add a new value change event handler. 
	 *
	 *	@see #addValueChangeEventHandler(ValueChangeEventHandler, boolean)
	 */
	public Registration addValueChangeEventHandler(final ValueChangeEventHandler<T> handler)
	{
		return addValueChangeEventHandler(handler, true);
	}
	
	/**
	 *	Add a new value change event handler. 
	 *
	 *	@param	handler	 the handler to run on {@link ValueChangeEvent}.
	 *	@param	convert	{@code true} if the value should be converted to match the value type, {@code false} otherwise.
	 *
	 *	@return	the registration for the event handler.
	 */
	protected Registration addValueChangeEventHandler(final ValueChangeEventHandler<T> handler, final boolean convert)
	{
		// Value change post-back events must be enabled for this handler to be reached.
		enablePostBackEvent(ValueChangeEvent.class);
		return addEventHandler(ValueChangeEvent.TYPE, convert
			? new ValueChangeEventHandler<Object>()
			{
				@SuppressWarnings("unchecked")
				public void onValueChange(final ValueChangeEvent<Object> event)
				{
					final Class<T> expectedValueType = getValueType();
					final Object value = event.getValue();
					// The value is converted only when it is non-null and its class is not exactly
					// the expected one, so a subclass instance is also converted. Otherwise the
					// original event is passed on unchanged.
					handler.onValueChange(value != null && expectedValueType != value.getClass()
						? new ValueChangeEvent<T>(event, ValueChangeEvent.getConvertedValue(event, expectedValueType))
						: (ValueChangeEvent<T>) event);
				}
			}
			: handler
		);
	}
	
	/**
	 *	{@link Input} creation for an unbound component.
	 *
	 *	<p>Will create an internal name for the {@link #boundFieldPath}.</p>
	 */
	protected Input(final String id, final String name)
	{
		// The unbound id goes through FieldPath.toId, while the bound constructor uses the path
		// itself as id.
		super(FieldPath.toId(id));
		this.name = name;
		// This builds the map entry path, for example id "field" gives "unboundFieldMap[field]".
		this.boundFieldPath = FieldPath.createIndexed(UNBOUND_FIELD_PATH, id, true);
		// An unbound input has no annotated field behind it, so constraints and errors are ignored
		// until an error message is set.
		ignoreConstraints = true;
		ignoreErrors = true;
	}
	
	/**
	 *	{@link Input} creation for a bound component.
	 *	
	 *	@param	boundFieldPath the component path relative to the bound object.
	 */
	protected Input(@NonNull final String boundFieldPath)
	{
		super(boundFieldPath);
		this.boundFieldPath = boundFieldPath;
		// Any '[' (an indexed path) disables the annotation lookup in setBoundObject.
		if (boundFieldPath.indexOf('[') != -1)
		{
			ignoreConstraints = true;
		}
	}
	
	/**
	 *	Check if the class of this component has a field matching the given id.
	 *
	 *	@param	fieldId the field name.
	 *
	 *	@return	{@code true} if this component has the field.
	 */
	public boolean hasField(@NonNull final String fieldId)
	{
		return DynamicReflector.findField(getClass(), false, false, fieldId).isPresent();
	}
}
