/*
 * Rewrites resource paths after loading: initData stores the directory, then reflection walks
 * declared fields and prefixes annotated string fields and string-list entries. With
 * SearchParentField, the superclass's fields are walked too. Annotated object lists are walked
 * recursively, and onInitData runs last.
 */
package com.evdanix.module_phonics.bean

import java.io.File
import java.lang.reflect.Field

/**
 * 基础数据模型，保存了所有模型中本地化所需的数据
 * */
open class PhonicsResourceData {
    var localPath: String = ""
    /**
     * Joins with the platform separator, e.g. "/data" and "a.mp3" give "/data/a.mp3" on Android.
     */
    protected fun withLocalPath(path: String): String {
        return localPath + File.separator + path
    }

    open fun onInitData() {}
    var maxStar: Int = 0
    var unitId: Int = 0

    /**
     * onInitData runs after the reflective pass, so it sees fields already prefixed.
     */
    fun initData(localPath: String) {
        this.localPath = localPath
        //优先对每一个数据都进行一次处理
        addLocalPath(this, this::class.java)
        //通过初始化单独处理优先级不同的数据
        onInitData()
    }

    private fun addLocalPath(obj: Any?, cls: Class<*>) {
        val searchParentField = ArrayList<Field>()
        val allFields = cls.declaredFields
        searchParentField.addAll(allFields)
        val searchAnnotation = cls.getAnnotation(SearchParentField::class.java)
        if (searchAnnotation != null) {
            // Only the immediate superclass is added, not further ancestors.
            searchParentField.addAll(cls.superclass.declaredFields)
        }
        searchParentField.forEach { field ->
            val annotation = field.getAnnotation(AdditionalLocalPath::class.java)
            val listStringAnnotation = field.getAnnotation(ListStringAdditionalLocalPath::class.java)
            if (annotation != null) {
                val name = field[obj]
                field.set(obj, localPath + File.separator + name)
            } else if (listStringAnnotation != null) {
                val obj2 = field[obj] as MutableList<String>
                obj2.forEachIndexed { index, s ->
                    obj2[index] = localPath + File.separator + s
                }
            } else if (field.getAnnotation(ListAdditionalLocalPath::class.java) != null) {
                val obj2 = field[obj] as List<*>
                obj2.forEach { obj2 ->
                    obj2?.let {
                        // Nested elements get this object's localPath, and their own class decides
                        // the field search.
                        addLocalPath(it, it::class.java)
                    }
                }
            }
        }
    }
}
