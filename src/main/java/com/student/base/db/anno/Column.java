/*
 * Runtime field annotation giving a column's name, with an optional type and a length that
 * defaults to 0.
 */
package com.student.base.db.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	public String name();
	public String type() default "";
	public int length() default 0;
}
