/*
 * Stores the ApplicationContext that Spring injects in a static field, so code outside Spring can
 * fetch beans by name or type. Calling getBean before Spring has created this component throws
 * NullPointerException.
 */
package com.talberel.das.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 在非Spring管理的类(如netty handler)中获取bean
 **/
@Component
public class SpringTool implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
