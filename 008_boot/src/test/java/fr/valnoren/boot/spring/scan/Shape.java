package fr.valnoren.boot.spring.scan;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A polymorphic JSON type with one concrete subtype, for JsonTypeScanner.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public abstract class Shape {

    public static class Circle extends Shape {
    }
}
