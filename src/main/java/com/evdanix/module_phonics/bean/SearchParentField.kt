package com.evdanix.module_phonics.bean

/**
 * 如果需要让某个model类自动搜索其父类的 @AdditionalLocalPath 则在类上用此注释注释
 * */
@Target(AnnotationTarget.CLASS)
annotation class SearchParentField
