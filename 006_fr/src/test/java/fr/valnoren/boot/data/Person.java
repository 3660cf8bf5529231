package fr.valnoren.boot.data;

import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.reflection.BeanFieldOrder;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A bean used by the data-layer tests; its name is its id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@BeanFieldOrder({ "name", "age" })
public class Person implements Nameable, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private Integer age;
}
