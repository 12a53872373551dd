/*
 * A runtime-retained field marker, read by reflection to pick which of two groups include the
 * field; both default to true.
 */
package com.evdanix.module_library.utils.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigFlag {
    boolean includeInFirstGroup() default true;
    boolean includeInSecondGroup() default true;
}
