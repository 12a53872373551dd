package com.evdanix.module_library.utils;

/**
 * RxBus 单例创建时使用的同步锁
 */
public class SingletonLock {
}
