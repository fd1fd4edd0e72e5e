package com.garvato.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that receives the events sent with notifyClients(clientClass, methodName, args...) to the named
 * client class. The callers name the client class under several element names; any one of them may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CoreEvent {
    Class<?> coreClientClass() default Object.class;

    Class<?> value() default Object.class;

    Class<?>[] clientClass() default {};

    Class<?> client() default Object.class;

    Class<?> coreClientCls() default Object.class;

    Class<?> library() default Object.class;

    Class<?> cls() default Object.class;

    Class<?> clientHandler() default Object.class;

    Class<?> coreClientClz() default Object.class;

    Class<?> libraray() default Object.class;

    Class<?> clazz() default Object.class;

    Class<?> coreClass() default Object.class;

    Class<?> apsw() default Object.class;

    Class<?> coreClientKey() default Object.class;

    Class<?> ipcClass() default Object.class;
}
