package fr.valnoren.boot.bean;

import fr.valnoren.boot.spring.serialization.jackson.JsonTypeScan;

import org.springframework.context.annotation.Configuration;

/**
 * Names the package of the tests' polymorphic JSON types, for the program's JSON type scan.
 */
@Configuration
@JsonTypeScan(basePackages = "fr.valnoren.boot.app.json")
public class JsonTypesTestConfiguration {
}
