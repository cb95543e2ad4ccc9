// Stand-in for the ahibernate library's @Column annotation (a plain small replacement, written here).
package com.zenlenix.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A stored field. An empty name means the field's name; an empty type means the SQL type follows
 * the Java type. SQLite does not enforce length, it is kept only as a declaration.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();

	String type() default "";

	int length() default 0;
}
