package fr.valnoren.boot.bean;

/**
 * Actuator configuration.
 */
public class ActuatorConfiguration {

    /** Pattern to use in ANT notation to filter actuator pages. */
    public static final String ANT_PATTERN = "/actuator/**";

}
