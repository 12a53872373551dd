/*
 * Stand-in for Lancet's Scope (lancet-base is not served; the weaving needs Lancet's Gradle
 * plugin, so with Maven the annotations that use it do nothing).
 */
package me.ele.lancet.base;

public enum Scope {
    SELF, DIRECT, ALL, LEAF
}
