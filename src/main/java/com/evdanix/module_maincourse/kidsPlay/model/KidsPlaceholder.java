/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.evdanix.module_maincourse.kidsPlay.model;

public class KidsPlaceholder {
}
