/*
 * Stores the Spring application context in a static field when Spring calls setApplicationContext,
 * so code that is not a bean can reach it through the static getter.
 */
package fr.valnoren.boot.bean;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(Integer.MIN_VALUE)
public class ApplicationContextHolder implements ApplicationContextAware {
    @Getter
    private static ApplicationContext value;

    @Override
    public void setApplicationContext(@NonNull ApplicationContext applicationContext) throws BeansException {
        // The getter returns null until this call.
        value = applicationContext;
    }
}
