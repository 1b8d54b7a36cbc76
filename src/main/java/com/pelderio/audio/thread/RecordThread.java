/*
 * Captures microphone audio at 8000 Hz, mono, 16-bit, and appends it to pcmBuffer for
 * EncodeThread. Each loop reads up to one minimum-size buffer and appends it under pcmLock. The
 * recorder is stopped and released when the session ends.
 */
package com.pelderio.audio.thread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.pelderio.audio.control.AudioController;
import com.pelderio.smartvideophone.AppUtils;

/**
 * 录音读取
 */
public final class RecordThread extends Thread {
    protected int minBufSize;
    protected AudioRecord recorder = null;
    protected int readLen = 0;
    protected byte[] readBuf;

    @Override
    public final void run() {
        // 按照采样率为8000 // 单声道 // 数据宽度为16位计算最小流缓存大小
        minBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize);
        // A single read never asks for more than the recorder's own buffer size.
        readBuf = new byte[minBufSize];
        recorder.startRecording();

        // Clears PCM left over from an earlier session so the encoder starts on fresh audio.
        synchronized (AudioController.pcmLock) {
            AudioController.pcmBuffer.reset();
        }
        while (AudioController.running) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            readLen = recorder.read(readBuf, 0, minBufSize);
            int size = 0;
            // Results of zero or less, such as AudioRecord error codes, append nothing.
            if (readLen > 0) {
                synchronized (AudioController.pcmLock) {
                    // 32000 bytes are two seconds of audio at 16000 bytes per second. Once the
                    // encoder falls that far behind, everything queued is dropped instead of the
                    // buffer growing further.
                    if (AudioController.pcmBuffer.size() < 32000) {
                        AudioController.pcmBuffer.write(readBuf, 0, readLen);
                        size = AudioController.pcmBuffer.size();
                    } else {
                        AudioController.pcmBuffer.reset();
                        size = 0;
                        AppUtils.getInstance();
                        AppUtils.logDebug("HK_ILBC_RecThread", "reset size : " + size);
                    }
                }

            }
            AppUtils.getInstance();
            AppUtils.logDebug("HK_ILBC_RecThread", "record size : " + size);
        }
        AppUtils.getInstance();
        AppUtils.logDebug("HK_ILBC_RecThread", "HK_ILBC_RecThread finished");
        recorder.stop();
        recorder.release();
        recorder = null;
    }
}
