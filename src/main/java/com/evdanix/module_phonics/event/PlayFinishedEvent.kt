package com.evdanix.module_phonics.event

/**
 * Posted when a game's play part has finished; carries no data.
 */
class PlayFinishedEvent
