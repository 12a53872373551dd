package com.evdanix.module_phonics.bean

/**
 * 用来帮助数据在初始化时，对数据进行拼接
 * */
@Target(AnnotationTarget.FIELD)
annotation class AdditionalLocalPath
