package com.valdador.plugin.esignature.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives classes the platform creates outside Spring (the upgrade task) the beans of the plug-in's
 * context, which hands itself in here when it starts.
 */
@Component
public class PlusESignSpringContext implements ApplicationContextAware {

    /**
     * Static so that code outside Spring can reach it. It stays null until Spring calls the
     * setter.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        // Throws NullPointerException if it is called before the context has been set.
        return context.getBean(type);
    }
}
