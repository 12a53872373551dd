/*
 * Tests text against a URL pattern: letters, then "://", then no whitespace.
 */
package com.evdanix.module_library.utils

import java.util.regex.Pattern

object RegexUtils {
    /**
     * 是否是URL
     */
    fun isUrl(input:CharSequence) = isMatch(input, "[a-zA-Z]+://[^\\s]*")

    private fun isMatch(input: CharSequence, regex: String) = !input.isNullOrEmpty() && Pattern.matches(regex, input)
}
