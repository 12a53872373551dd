package com.evdanix.module_library.decouple;

/**
 * The name the Kotlin screens use for {@link ModelProvider}: the page's model class and root
 * layout.
 */
public interface DoAttach<T> extends ModelProvider<T> {
}
