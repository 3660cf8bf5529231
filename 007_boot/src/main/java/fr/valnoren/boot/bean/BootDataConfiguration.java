package fr.valnoren.boot.bean;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Data configuration
 */
@PropertySource("classpath:boot-data.properties")
@Configuration
public class BootDataConfiguration {}
