package fr.valnoren.boot.app.json;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A polymorphic JSON type whose subtype is known only through the JSON type scan.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public abstract class Shape {

    @JsonTypeName("circle")
    public static class Circle extends Shape {
    }
}
