package com.evdanix.module_library.bean;

/**
 * Posted once the user has agreed to the privacy terms; BaseApplication then runs the SDK setup.
 */
public class InitEvent {
}
