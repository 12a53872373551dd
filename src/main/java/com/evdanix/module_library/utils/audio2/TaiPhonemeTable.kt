/*
 * Builds a JSON pronunciation entry for a letter. The first character, lowercased, is mapped
 * through a fixed table to a phoneme string, and the whole input fills the word slot.
 */
package com.evdanix.module_library.utils.audio2

class TaiPhonemeTable {

    companion object {

        /**
         * Letters spoken as two phonemes hold both in one comma-joined value, so "x" becomes the
         * single element "k,s", not two entries.
         */
        private val phonemeMap = hashMapOf<String,String>(
                Pair("a","ae"),
                Pair("b","b"),
                Pair("c","k"),
                Pair("d","d"),
                Pair("e","eh"),
                Pair("f","f"),
                Pair("g","g"),
                Pair("h","hh"),
                Pair("i","ih"),
                Pair("j","jh"),
                Pair("k","k"),
                Pair("l","l"),
                Pair("m","m"),
                Pair("n","n"),
                Pair("o","aa"),
                Pair("p","p"),
                Pair("q","k,w"),
                Pair("r","r"),
                Pair("s","s"),
                Pair("t","t"),
                Pair("u","ah"),
                Pair("v","v"),
                Pair("w","w"),
                Pair("x","k,s"),
                Pair("y","y"),
                Pair("z","z")
        )

        // Looks up the phoneme of the first letter, ignoring case
        private  fun getPhonemeFromLetter(evalText:String):String{
            // An empty input throws StringIndexOutOfBoundsException. A first character outside a–z
            // yields an empty phoneme.
            return  phonemeMap[evalText[0].lowercaseChar().toString()].let {
                return if(it == null) "" else it
            }
        }

        fun getPhonemeJsonString(letter:String):String{

            // The $1 and $2 placeholders stay literal because a digit cannot start a Kotlin
            // template. For example, "B" gives {"wordlist":[{"word":"B","pron":[["b"]]}]}.
            val PHONEME_LETTER_JSON = "{\"wordlist\":[{\"word\":\"$1\",\"pron\":[[\"$2\"]]}]}"
            return PHONEME_LETTER_JSON.replace("\$1",letter).replace("\$2",
                TaiPhonemeTable.getPhonemeFromLetter(
                    letter
                )
            )
        }
    }
}
