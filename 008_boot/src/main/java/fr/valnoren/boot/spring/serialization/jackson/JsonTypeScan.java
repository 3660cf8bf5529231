package fr.valnoren.boot.spring.serialization.jackson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the packages in which JsonTypeScanner looks for the concrete subtypes of
 * {@code @JsonTypeInfo} types; put on a configuration bean.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonTypeScan {
	String[] basePackages();
}
