/*
 * Runtime-retained annotation for types that holds an ordered list of field ids, readable by
 * reflection.
 */
package fr.valnoren.boot.reflection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Documented
public @interface BeanFieldOrder {

	String[] value();
}
