package com.garlavo.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the feed element (or, for JSON, the dotted key path) that fills a field. A field without
 * a key is filled from the element named like the field; an ignored field is never filled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoFill {

    String key() default "";

    boolean ignore() default false;
}
