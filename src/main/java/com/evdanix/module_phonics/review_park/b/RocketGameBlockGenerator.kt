/*
 * Builds a random layout on a 7-column, 35-cell grid by merging single cells into horizontal,
 * vertical or 2x2 blocks until exactly 16 remain. generatorLayout resets the grid and calls
 * mergeBlock, and mergeBlock asks getRandomType which merges are open at each single cell. Type
 * codes are 1 single, 2 horizontal pair, 3 vertical pair, 4 square and 0 absorbed. All three
 * methods share blocks, validBlocks and repeatCount.
 */
package com.evdanix.module_phonics.review_park.b

import kotlin.math.abs
import kotlin.random.Random

/**
 *@description: 闯关游戏--Rocket--模块块的随机生成
 */
class RocketGameBlockGenerator {
    /**
     * Indexed by grid position: index + 1 is the cell to the right and index + 7 the cell below.
     */
    private val blocks: ArrayList<LetterBlock> = ArrayList()
    private var validBlocks: Int = 35 // 剩余块
    private var repeatCount = 0
    private val types: ArrayList<Int> = ArrayList() // 1，2 ，3，4
    private val typeRandom = Random(System.currentTimeMillis())


    fun generatorLayout(): ArrayList<LetterBlock> {
        validBlocks = 35 // 剩余块
        // A square merge removes 3 blocks at once and can jump past 16 (18 to 15), and an attempt
        // can also stop on repeatCount. The loop therefore retries from 35 singles until an
        // attempt lands on exactly 16.
        while (true) {
            if (validBlocks == 16) {
                break
            }
            validBlocks = 35 // 剩余块
            repeatCount = 0
            blocks.clear()
            for (i in 0 until validBlocks) {
                val block = LetterBlock(i, 1)
                blocks.add(block)
            }
            mergeBlock()
        }
        //[1,4]
        var letterAmount = 0
        val zeroBlocks: ArrayList<LetterBlock> = ArrayList()
        for (block in blocks) {
            if (block.type > 0) {
                letterAmount++
            } else if (block.type == 0) {
                zeroBlocks.add(block)
            }
        }
        // Absorbed cells are dropped, and each remaining block keeps the grid index it was created
        // with.
        blocks.removeAll(zeroBlocks)
        // If the counts differ, a fixed 35-cell layout is used instead; letterAmount2 advances
        // even for skipped 0 cells, so it stays the grid index.
        if (validBlocks != letterAmount) {
            val aa = arrayOf(
                2, 0, 3, 4, 0, 3, 1,
                3, 3, 0, 0, 0, 0, 3,
                0, 0, 3, 3, 4, 0, 0,
                4, 0, 0, 0, 0, 0, 1,
                0, 0, 2, 0, 2, 0, 1
            )

            var letterAmount2 = 0
            blocks.clear()
            for (i in 0 until 35) {
                val type = aa[i]
                if (type > 0) {
                    val element = LetterBlock(letterAmount2, type)
                    blocks.add(element)
                }
                letterAmount2++
            }
        }
        return blocks
    }

    /**
     * 按 7 列的网格随机合并相邻的块，直到剩余 16 个块或重复遍历超过 2 次
     */
    private fun mergeBlock() {
        var index = 0
        while (true) {
            if (validBlocks == 16) {
                break
            }
            // The walk wraps to the start, and the third wrap ends this attempt.
            if (index >= blocks.size) {
                repeatCount++
                index %= blocks.size
            }
            if (repeatCount > 2) {
                break
            }
            if (validBlocks <= 16) {
                break
            }
            val block = blocks[index]
            if (block.type == 1) {
                val randomMerge: Int = getRandomType(index)
                when (randomMerge) {
                    1 -> {
                    }
                    2 -> {//横向合并
                        blocks[index].type = 2
                        blocks[index + 1].type = 0
                        --validBlocks
                        // Together with the index++ below, this steps over the absorbed right
                        // cell. Square merges skip the same way.
                        ++index
                    }
                    3 -> {//纵向合并
                        blocks[index].type = 3
                        blocks[index + 7].type = 0
                        --validBlocks
                    }
                    4 -> {// 方形合并
                        blocks[index].type = 4
                        blocks[index + 1].type = 0
                        blocks[index + 7].type = 0
                        blocks[index + 8].type = 0
                        validBlocks -= 3
                        index++
                    }
                }
            } else {
                val typed = blocks[index].type
                // Two stacked horizontal pairs become one square; only one block is lost, since
                // each pair already counted as one.
                if (index + 7 < blocks.size && typed == 2 && blocks[index + 7].type == 2) {
                    blocks[index].type = 4
                    blocks[index + 1].type = 0
                    blocks[index + 7].type = 0
                    blocks[index + 8].type = 0
                    validBlocks--
                    continue
                }
                if ((index + 1) % 7 > index % 7 && typed == 3 && blocks[index + 1].type == 3) { // 处于右方
                    blocks[index].type = 4
                    blocks[index + 1].type = 0
                    blocks[index + 7].type = 0
                    blocks[index + 8].type = 0
                    validBlocks--
                    continue
                }
            }

            index++
        }
    }

    /**
     * 找到type = 1的元素，然后判断四周是否可以和前下后三个可以合并
     */
    private fun getRandomType(index: Int): Int {
        types.clear()
        types.add(1)
        if (index + 1 < blocks.size && (index + 1) % 7 > index % 7 && blocks[index + 1].type == 1) {
            types.add(2)
            if (index + 7 < blocks.size && blocks[index
                                              + 7].type == 1 && index + 8 < blocks.size && blocks[index
                                              + 8].type == 1
            ) {
                types.add(4)
            }
        }
        if (index + 7 < blocks.size && blocks[index + 7].type == 1) {
            types.add(3)
        }
        // Picks one open option uniformly, and 1 (no merge) is always among them. At index 6, 7 %
        // 7 = 0 is not above 6 % 7 = 6, so the row's last cell is offered no horizontal or square
        // merge.
        return types[abs(typeRandom.nextInt() % types.size)]
    }

}
