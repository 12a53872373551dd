/*
 * Records microphone audio as raw PCM on a background thread and, on stop, turns it into a WAV
 * file with a 44-byte header. startRecording prepares the .pcm and .wav files, starts the
 * AudioRecord and launches a thread. That thread reads buffers into the PCM file while the
 * volatile isRecording flag stays true, and reports a volume level as it goes. stop clears the
 * flag, stops the recorder and waits for the thread, then copies the PCM data behind a header into
 * the WAV file, deletes the PCM file and reports the WAV path. cancel also clears the flag but
 * deletes both files instead of converting.
 */
package com.evdanix.module_library.utils.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.evdanix.module_library.utils.FileNameUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * 描述：录音并保存为 wav 文件
 */
public class AudioRecorder {
    /**
     * These settings are read once, when bufferSize and the AudioRecord below are built during
     * construction, so changing them afterwards does not reconfigure the recorder.
     */
    private int sampleRate = 16000;//sampleRate is the number of samples of audio recorded per second.
    private int bits = AudioFormat.ENCODING_PCM_16BIT;//默认16位,是Pcm数据(pulse code modulation)模拟脉冲(脉冲幅度调制),量化,得到的离散的数字信号;
    private int channel = AudioFormat.CHANNEL_IN_MONO;//单声道
    private int source = MediaRecorder.AudioSource.MIC;//录入来源
    /**
     * The smallest buffer the platform accepts for these settings; it also sizes each read in the
     * loop and the copy buffer in convertToWav.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, bits);//最小缓冲区大小
    /**
     * One AudioRecord serves the whole life of the instance and release() frees it, so release
     * should be the last call made.
     */
    private AudioRecord recorder = new AudioRecord(source, sampleRate, channel, bits, bufferSize);

    private File pcmFile;
    private File wavFile;
    private OutputStream os;
    /**
     * Written by the caller's thread and polled by the recording thread, hence volatile; it is the
     * only signal that ends the read loop.
     */
    private volatile boolean isRecording = false;
    private Thread recordingThread;

    private VolumeListener volumeListener;
    private RecordCallback recordCallback;

    /**
     * Stops first so that an active recording is finished and converted before the AudioRecord is
     * freed.
     */
    public void release() {
        stop();
        recorder.release();
        recordCallback = null;
    }

    /**
     * Does nothing while a recording is active. The files are prepared before the flag is set and
     * the thread starts, because the loop opens pcmFile as soon as it runs.
     */
    public void startRecording(String folderPath, String fileName) {
        if (!isRecording) {
            prepareFiles(folderPath, fileName);
            isRecording = true;
            if (recordCallback != null) {
                recordCallback.onRecordStart();
            }
            recorder.startRecording();
            startRecordThread();
        }
    }

    /**
     * Recreates both target files empty, deleting any earlier recording with the same name;
     * fileName passes through FileNameUtils.toFileName before the extensions are added. An
     * IOException here is only logged, so recording still starts.
     */
    private void prepareFiles(String folderPath, String fileName) {
        File folder = new File(folderPath);
        pcmFile = new File(folder, FileNameUtils.toFileName(fileName) + ".pcm");
        wavFile = new File(folder, FileNameUtils.toFileName(fileName) + ".wav");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (pcmFile.exists()){
            pcmFile.delete();
        }
        if (wavFile.exists()){
            wavFile.delete();
        }
        try {
            pcmFile.createNewFile();
            wavFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startRecordThread() {
        recordingThread = new Thread(new RecordTask());
        recordingThread.start();
    }

    class RecordTask implements Runnable {
        @Override
        public void run() {
            writeAudioLoop();
        }
    }

    /**
     * Runs on the recording thread. Each pass blocks in recorder.read for up to bufferSize bytes,
     * appends them to the PCM file and derives a level from the 16-bit samples.
     */
    private void writeAudioLoop() {
        byte data[] = new byte[bufferSize];

        try {
            os = new BufferedOutputStream(new FileOutputStream(pcmFile));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        long lastTime = System.currentTimeMillis();
        while (isRecording) {
            // Non-positive results (an error, or nothing read) are skipped and the loop polls
            // again.
            int read = recorder.read(data, 0, bufferSize);
            if (read > 0) {
                try {
                    os.write(data, 0, read);
                    int sum = 0;
                    // Sums the absolute sample values two bytes at a time; an odd trailing byte is
                    // ignored.
                    for (int i = 0; i < read - 1; i += 2) {
                        sum += Math.abs(toShortSample(data[i], data[i + 1]));
                    }
                    // Since read bytes hold read/2 samples, sum*600/(32767*read) equals the mean
                    // absolute sample times 300/32767. Example: 1280 bytes of samples all at ±3277
                    // give sum 2,097,280 and volume 30, while full scale would give 300, hence the
                    // cap at 120. The long arithmetic keeps sum*600 from overflowing int.
                    int volume = (int) (sum * 600L / ((long) 32767 * read));
                    //电平值 大于120为100%
                    if (volume >= 120) volume = 120;
                    Log.i("RecorderLog", "writeDataTOFile: volume -- " + volume);
                    long currentTime = System.currentTimeMillis();
                    // Notifies the listener at most once per 50 ms; levels in between are only
                    // logged.
                    if (currentTime - lastTime > 50) {
                        if (volumeListener != null) volumeListener.voice(volume);
                        lastTime = currentTime;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Closing flushes the BufferedOutputStream, and stop() waits for this through join before
        // it reads the file.
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one sample from two bytes in the device's native byte order. For example, on a
     * little-endian device b1=0x34 and b2=0x12 give 0x1234.
     */
    private short toShortSample(byte b1, byte b2) {
        short s = 0;
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            s |= b1 & 0xff;
            s <<= 8;
            s |= b2 & 0xff;
        } else {
            s |= b2 & 0xff;
            s <<= 8;
            s |= b1 & 0xff;
        }
        return s;
    }

    /**
     * Order matters: clearing the flag ends the loop, stopping the recorder lets a blocked read
     * return, and join ensures the PCM stream is closed before convertToWav reads it. If the wait
     * is interrupted, the interrupt flag is restored and conversion still runs.
     */
    public void stop() {
        if (isRecording) {
            isRecording = false;
            recorder.stop();
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            convertToWav();
        }
    }

    /**
     * Discards the recording without conversion, and no finish callback is sent.
     */
    public void cancel() {
        if (isRecording) {
            isRecording = false;
            recorder.stop();
            pcmFile.delete();
            wavFile.delete();
        }
    }

    /**
     * Header values: channels is 1 unless stereo, and bits is 16 for PCM_16BIT. With the defaults,
     * byteRate = 16000*16*1/8 = 32000. The RIFF size passed is the data length + 44 - 8, so one
     * second of audio (32000 bytes) gives 32036.
     */
    private void convertToWav() {
        long channels = (channel == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 1;
        long mSampleRate = sampleRate;
        long bitsPerSample = (bits == AudioFormat.ENCODING_PCM_16BIT) ? 16 : 8;
        long outLength = 44;
        long byteRate =  mSampleRate * bitsPerSample * channels / 8;

        byte[] buffer = new byte[bufferSize];
        try {
            FileInputStream in = new FileInputStream(pcmFile);
            FileOutputStream out = new FileOutputStream(wavFile);
            long totalPcmSize = in.getChannel().size();
            // The header is written first from the PCM file size, then the raw data is appended
            // unchanged.
            writeWavHeader(out, totalPcmSize, totalPcmSize+outLength-8, mSampleRate, (int) channels, byteRate);

            while (in.read(buffer) != -1) {
                out.write(buffer);
            }
            in.close();
            out.close();
            // The PCM file is removed only after the copy completes, and the callback receives the
            // WAV's absolute path on the thread that called stop().
            pcmFile.delete();

            if (recordCallback != null){
                recordCallback.onRecordFinish(wavFile.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the 44-byte RIFF/WAVE header, writing every multi-byte field little-endian, lowest
     * byte first. totalByteLen goes into the RIFF size at offset 4 and totalDataLen into the data
     * chunk size at offset 40.
     */
    private void writeWavHeader(FileOutputStream out, long totalDataLen, long totalByteLen, long sampleRate, int channels, long byteRate) throws IOException {
        //WAV文件格式header
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';//chunkId
        //该区块的字节大小，包含本区自身以外(8byte)的后续数据大小,文件大小-8.
        header[4] = (byte) (totalByteLen & 0xff);
        header[5] = (byte) ((totalByteLen >> 8) & 0xff);
        header[6] = (byte) ((totalByteLen >> 16) & 0xff);
        header[7] = (byte) ((totalByteLen >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';//format
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' '; //Subchunk ID 值为“fmt ”(注意fmt后有一个空格)
        header[16] = 16;   // Subchunk1Size，PCM 为 16
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // AudioFormat 说明数据区里数据存储方式 例：1：PCM格式数据区里直接存储振幅大小
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        //sampleRate
        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);// byteRate: 单位时间的存储字节数 例：sampleRate * bitsPerSample * channels / 8
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        header[32] = (byte) (channels * 16 / 8); // block align 帧大小  例：channels * bits / 8. PCM格式中，一个采样点的大小称为帧，帧可能包含不同声道的数据。block align是1帧的大小(字节数)
        header[33] = 0;
        header[34] = 16;   // bitsPerSample 例：16
        header[35] = 0;
        //以下块Subchunk2ID(data)
        header[36] = 'd'; //Subchunk2ID 固定值 "data"
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a'; //data
        //dataSize
        int len = 40;
        header[len++] = (byte) (totalDataLen & 0xff);
        header[len++] = (byte) ((totalDataLen >> 8) & 0xff);
        header[len++] = (byte) ((totalDataLen >> 16) & 0xff);
        header[len] = (byte) ((totalDataLen >> 24) & 0xff);
        out.write(header, 0, header.length);
    }

    /**
     * Loads the whole current WAV file into memory in 1000-byte reads, and returns null on an
     * IOException.
     */
    public byte[] readWavBytes() {
        try {
            byte[] buffer = new byte[1000];
            FileInputStream fis = new FileInputStream(wavFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(buffer.length);
            int len;

            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null until the first startRecording; afterwards it names the latest file, even if that
     * recording was cancelled or not yet converted.
     */
    public File getWavFile() {
        return wavFile;
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    /**
     * Receives levels from 0 to 120 on the recording thread, not on the thread that started
     * recording.
     */
    public interface VolumeListener{
        void voice(int volume);
    }

    /**
     * onRecordStart runs on the thread calling startRecording, before the recorder starts;
     * onRecordFinish runs on the thread calling stop().
     */
    public interface RecordCallback{
        void onRecordStart();
        void onRecordFinish(String filePath);
    }
}
