/*
 * Declares a marker type that holds no data and no behavior.
 */
package com.evdanix.module_phonics.event

class PictureParkReadEnterPageFinishEvent
