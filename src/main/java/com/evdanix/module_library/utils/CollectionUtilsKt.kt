/*
 * Shuffles an IntArray in place by swapping each index, from the end down, with a random index at
 * or below it, and returns the result as a list.
 */
package com.evdanix.module_library.utils

import java.util.LinkedList
import java.util.Random

// 打乱排序
fun shuffle(array:IntArray) : LinkedList<Int>{
    val random = Random()// 产生随机数。

    val length = array.size        // 控制循环。

    val linkedList = LinkedList<Int>() //linkList 用于存储打乱后数组array中的每一个元素。

    for ( i in length-1 downTo 0){
        val k = random.nextInt(i+1)        // 产生不大于i的随机数k。
        val temp = array[k]       // 存储数组array中，在k位置上的元素。
        array[k] = array[i]       // 用数组array中i位置上的元素，赋值给array中k位置上的元素
        array[i] = temp           // 用temp，赋值给array中i位置上的元素。
        // Once step i is done, array[i] is final, so pushing at the head leaves the list in final
        // array order; an empty array gives an empty list.
        linkedList.push(array[i])    // linkList存储array中i位置上的元素。
    }
    return linkedList

}
