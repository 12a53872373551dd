/*
 * Reads an SVG asset with a pull parser and collects its size and paths into an SvgData. Width,
 * height and scale come from the svg element's attributes. Each path element, at any depth,
 * becomes one SvgPath in document order, built from its d, type, index, fill, stroke and
 * stroke-width attributes. All other elements are skipped, and a null parser gives an empty
 * SvgData.
 */
package com.evdanix.module_library.utils

import android.content.Context

import androidx.core.graphics.PathParser

import org.xmlpull.v1.XmlPullParser

fun getPathsFromSvgFile(context: Context, fileName: String): SvgData {
    val svgData = SvgData()
    val xmlParser = AssetUtils.createXmlParserFromAsset(context, fileName)
    if (xmlParser != null) {
        var eventType: Int = xmlParser.getEventType()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val name = xmlParser.getName()
                    if ("svg" == name) {
                        // Width and height must be plain integers: a value such as "100px" or
                        // "12.5" makes parseInt throw out of this function. Attributes that are
                        // absent leave the SvgData fields as they were.
                        for (i in 0 until xmlParser.getAttributeCount()) {
                            val key = xmlParser.getAttributeName(i)
                            key?.let {
                                when (it) {
                                    "width" -> {
                                        val width: String = xmlParser.getAttributeValue(i)
                                        svgData.width = Integer.parseInt(width)
                                    }
                                    "height" -> {
                                        val height: String = xmlParser.getAttributeValue(i)
                                        svgData.height = Integer.parseInt(height)
                                    }
                                    "scale" -> {
                                        val scale: String = xmlParser.getAttributeValue(i)
                                        svgData.scale = java.lang.Float.parseFloat(scale)
                                    }
                                }
                            }
                        }
                    } else if ("path" == name) {
                        // Defaults for a path that lacks an attribute: an empty d string, empty
                        // type, fill and stroke, index 0 and strokeWidth 0.
                        var pathData = ""
                        var pathType = ""
                        var pathIndex = 0
                        var fill = ""
                        var stroke = ""
                        var strokeWidth = 0f


                        for (i in 0 until xmlParser.getAttributeCount()) {
                            val key = xmlParser.getAttributeName(i)
                            key?.let {
                                when (it) {
                                    "d" -> pathData = xmlParser.getAttributeValue(i)
                                    "type" -> pathType = xmlParser.getAttributeValue(i)
                                    "index" -> {
                                        val index: String = xmlParser.getAttributeValue(i)
                                        pathIndex = Integer.parseInt(index)
                                    }
                                    "fill" -> fill = xmlParser.getAttributeValue(i)
                                    "stroke" -> stroke = xmlParser.getAttributeValue(i)
                                    "stroke-width" -> {
                                        // A bad stroke-width is only logged; strokeWidth stays 0f
                                        // and the path is still added.
                                        try {
                                            val width: String = xmlParser.getAttributeValue(i)
                                            strokeWidth = java.lang.Float.parseFloat(width)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }

                        }
                        // The d string becomes a Path here; index is stored as read and does not
                        // change the list order.
                        svgData.paths.add(SvgPath(
                                PathParser.createPathFromPathData(pathData),
                                pathType,
                                pathIndex,
                                fill,
                                stroke,
                                strokeWidth))
                    }
                }
            }
            // Advances to the next event; without it the loop would handle the same tag forever.
            eventType = xmlParser.next()
        }
    }
    return svgData
}
