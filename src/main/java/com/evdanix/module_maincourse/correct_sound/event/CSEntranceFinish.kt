/*
 * An event type with no fields; only its class carries meaning.
 */
package com.evdanix.module_maincourse.correct_sound.event

class CSEntranceFinish()
