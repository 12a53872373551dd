/*
 * Builds a Decoder backed by a MultiFormatReader, merging hints in a fixed precedence: baseHints
 * first, then the factory's own hints overwrite matching keys, then the format list and character
 * set overwrite both.
 */
package com.evdanix.module_library.zxing.view;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * A MultiFormatReader over the given formats (all formats when none are given).
 */
public class DefaultDecoderFactory implements DecoderFactory {
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> hints;
    private String characterSet;

    public DefaultDecoderFactory() {
    }

    public DefaultDecoderFactory(Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> hints, String characterSet) {
        this.decodeFormats = decodeFormats;
        this.hints = hints;
        this.characterSet = characterSet;
    }

    @Override
    public Decoder createDecoder(Map<DecodeHintType, ?> baseHints) {
        // A fresh EnumMap on each call, so the caller's maps are never changed; baseHints must not
        // be null, because putAll throws on null.
        Map<DecodeHintType, Object> all = new EnumMap<>(DecodeHintType.class);
        all.putAll(baseHints);
        if (hints != null) {
            all.putAll(hints);
        }
        if (decodeFormats != null) {
            all.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            all.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        MultiFormatReader reader = new MultiFormatReader();
        // The hints are set once on the reader, and Decoder's decodeWithState then uses them for
        // every frame.
        reader.setHints(all);
        return new Decoder(reader);
    }
}
