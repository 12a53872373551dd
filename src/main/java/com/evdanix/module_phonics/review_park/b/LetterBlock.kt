package com.evdanix.module_phonics.review_park.b

/**
 * One block of the rocket game's 7x5 grid: its cell (row-major) and its shape (1 single, 2 two
 * cells wide, 3 two cells high, 4 two by two, 0 taken into a neighbour).
 */
class LetterBlock(val position: Int, var type: Int)
