package fr.valnoren.boot.configuration;

/**
 * This class provides a mutable parameter store.
 * A parameter context can provide parameters to the application and can be updated.
 * 
 */

public interface ParameterContext extends ParameterSource, ParameterTarget {}
