/*
 * Converts a .wav recording into an .mp3 next to it with TAISimpleLame, loading the native lamemp3
 * library when the class loads and setting up the encoder on every construction. encode returns
 * the mp3 path at once and converts on a new thread. That thread skips the 44-byte WAV header and
 * turns each chunk of up to 2048 bytes into little-endian 16-bit samples before encoding. The
 * caller gets the path before the file is finished, and a missing source makes the thread return
 * before any mp3 is touched.
 */
package com.evdanix.module_library.utils.audio

import com.tencent.taisdkinner.TAISimpleLame
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class Wav2Mp3Util {
    companion object{
        init {
            System.loadLibrary("lamemp3")
        }
    }
    init {
        TAISimpleLame.init(16000, 1, 16000, 32, 7)
    }
    fun encode(wavPath: String):String{
        // Anything not ending in .wav gives an empty string and starts no thread.
        if (!wavPath.endsWith(".wav")) {
            return ""
        }
        val mp3Path = wavPath.replace(".wav", ".mp3")
        val thread = Thread(object : Runnable {
            override fun run() {
                try {
                    val file = File(wavPath)
                    if (!file.exists()) {
                        return
                    }
                    val mp3 = File(mp3Path)
                    // Old output is removed so the new encoding starts from an empty file.
                    if (mp3.exists()) {
                        mp3.delete()
                    }
                    mp3.createNewFile()

                    val fileInputStream = FileInputStream(file)
                    val fileOutputStream = FileOutputStream(mp3)
                    // 每次读取原始音频数据，并写到inputbuffer中
                    val read = ByteArray(2048)
                    // mp3大小
                    val mp3buffer = ByteArray(2048)
                    try {
                        // 跳过44字节的wav文件头
                        fileInputStream.read(read, 0, 44)
                        var numRead: Int = fileInputStream.read(read)
                        while (numRead > 0) {
                            // 将原始数据进行编码到mp3buffer中
                            //返回的是，最终写入mp3的数据长度

                            val buffer = transferByte2Short(read, numRead)

                            val bytesWrite: Int =
                                TAISimpleLame.encode(buffer, buffer, buffer.size, mp3buffer)
                            // Only bytesWrite bytes of the 2048-byte mp3buffer are valid, so only
                            // those reach the file.
                            fileOutputStream.write(mp3buffer, 0, bytesWrite)
                            val numRead1: Int = fileInputStream.read(read)
                            numRead = numRead1
                        }
                        fileOutputStream.flush()
                        fileInputStream.close()
                        fileOutputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        fileOutputStream.close()
                        fileInputStream.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Because the thread runs on its own, the returned file may still be empty or partial when
        // the caller first opens it.
        thread.start()
        return mp3Path
    }
    private fun transferByte2Short(data: ByteArray, readBytes: Int): ShortArray {
        // An odd byte count drops the last byte: 2047 bytes give 1023 shorts.
        val sData = ShortArray(readBytes/2)
        // Little-endian order puts the low byte first, so bytes 0x10, 0x00 become the short 16.
        val asShortBuffer = ByteBuffer.wrap(data, 0, readBytes)
            .order( ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        asShortBuffer.get(sData,0,sData.size)
        return sData
    }
}
