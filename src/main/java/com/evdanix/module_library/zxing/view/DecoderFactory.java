package com.evdanix.module_library.zxing.view;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * Makes a new Decoder for each scheduler; baseHints are merged with the factory's own.
 */
public interface DecoderFactory {
    Decoder createDecoder(Map<DecodeHintType, ?> baseHints);
}
