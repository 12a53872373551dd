// Stand-in for Lancet (me.ele.lancet.base), whose hooks are woven in by its Gradle plugin, which a
// Maven build does not run: the annotations only mark the hook methods, which the code also calls
// directly.
package me.ele.lancet.base;

public enum Scope {
    SELF, DIRECT, ALL, LEAF
}
