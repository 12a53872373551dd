// Stand-in for Lancet (me.ele.lancet.base), whose hooks are woven in by its Gradle plugin, which a
// Maven build does not run: the method whose calls a hook method would replace.
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Proxy {
    String value();
}
