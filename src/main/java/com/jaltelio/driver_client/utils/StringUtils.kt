/*
 * Converts between string lists and comma-joined text, and tests whether text is a plain signed
 * decimal number. Joining and splitting use the same comma separator.
 */
package com.jaltelio.driver_client.utils

import java.util.regex.Pattern

object StringUtils {
    fun listToString(stringList: List<String>?): String? {
        if (stringList == null) {
            return null
        }
        val result = StringBuilder()
        var flag = false
        for (string in stringList) {
            if (flag) {
                result.append(",")
            } else {
                flag = true
            }
            result.append(string)
        }
        return result.toString()
    }

    /**
     * Empty pieces are kept, so an empty string gives a list with one empty element.
     */
    fun stringToList(string: String): List<String> {
        return string.split(",").toList()
    }

    fun isNumeric(input: String?): Boolean {
        if (input.isNullOrEmpty()) {
            return false
        }
        val pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?")
        return pattern.matcher(input).matches()
    }

}
