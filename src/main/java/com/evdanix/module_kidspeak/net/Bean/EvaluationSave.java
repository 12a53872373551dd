/*
 * Holds evaluation results keyed by string, starting as an empty HashMap; the detail screen
 * serializes it with Gson into preferences.
 */
package com.evdanix.module_kidspeak.net.Bean;

import com.evdanix.module_library.utils.audio2.ScoreResult;

import java.util.HashMap;
import java.util.Map;

public class EvaluationSave {
    private Map<String, ScoreResult> map = new HashMap<>();

    public Map<String, ScoreResult> getMap() {
        return map;
    }

    public void setMap(Map<String, ScoreResult> map) {
        this.map = map;
    }
}
