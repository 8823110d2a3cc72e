/*
 * Runtime-retained type annotation with an optional string value, empty by default, readable
 * through reflection.
 */
package com.torrerio.android.commons;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记表
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MarkTable {
	String value() default "";
}
