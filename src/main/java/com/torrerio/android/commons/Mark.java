/*
 * Runtime-retained method annotation with an optional string value, empty by default, readable
 * through reflection.
 */
package com.torrerio.android.commons;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记方法注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Mark {
	String value() default "";
}
