/*
 * Turns recorded PCM into encoded frames for upload. It polls pcmBuffer every millisecond and
 * takes the whole buffer once it holds more than 1024 bytes. It splits that batch into 320-byte
 * chunks and runs each chunk through the native processor with apmParam. Each result goes into
 * encodedBuffer behind the four-byte sync header, and UploadThread collects it from there.
 */
package com.pelderio.audio.thread;

import com.pelderio.audio.control.AudioController;
import com.pelderio.smartvideophone.AppUtils;
import com.branodex.apm;

/**
 * PCM 编码
 */
public final class EncodeThread extends Thread {
    /**
     * 320 bytes are 160 16-bit samples, which is 20 ms at the 8000 Hz rate RecordThread uses.
     */
    private int chunkSize = 320;//每次编码的帧长度
    private byte[] pcmChunk;
    protected byte[] encodedFrame = new byte[38];
    protected byte[] flagHeader = new byte[4];

    @Override
    public final void run() {
        flagHeader[0] = 72;
        flagHeader[1] = 68;
        flagHeader[2] = 84;
        flagHeader[3] = 75;

        // Locks on the buffer object itself, as UploadThread does, instead of on a separate lock
        // object.
        synchronized (AudioController.encodedBuffer) {
            AudioController.encodedBuffer.reset();
        }

        int offset;
        while (AudioController.running) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (AudioController.pcmLock) {
                // Waits until more than 1024 bytes are buffered, then takes all of them so
                // RecordThread can keep appending; bytes past the last full chunk go back first.
                if (AudioController.pcmBuffer.size() <= 1024) {
                    continue;
                }
                pcmChunk = AudioController.pcmBuffer.toByteArray();
                AudioController.pcmBuffer.reset();
                AudioController.pcmBuffer.write(pcmChunk, pcmChunk.length - pcmChunk.length % chunkSize, pcmChunk.length % chunkSize);
            }

            AppUtils.getInstance();
            AppUtils.logDebug("mAudioRecordEncThread", "get data:" + pcmChunk.length);

            if (pcmChunk.length >= 1024) {
                // Leftover bytes past the last full chunk wait for the next batch. Example: 1100
                // bytes gives 3 chunks, and 140 bytes lead the next batch.
                int chunkCount = pcmChunk.length / chunkSize;
                offset = 0;

                while (offset < chunkCount && AudioController.running) {
                    int pos = chunkSize * offset;
                    ++offset;
                    AppUtils.getInstance();
                    AppUtils.logDebug("mAudioRecordEncThread", "data process start");
                    // encodedFrame is reused for every chunk, so its 38 bytes are copied into
                    // encodedBuffer before the next call overwrites them.
                    apm.getInstance().ProcessApmEncode(pcmChunk, pos, chunkSize, encodedFrame, 0, AudioController.apmParam);

                    synchronized (AudioController.encodedBuffer) {
                        // The header and the frame are written under one lock so the uploader
                        // never takes a header without its frame; each packet is 42 bytes, the
                        // size DownloadThread reads.
                        AudioController.encodedBuffer.write(flagHeader, 0, 4);
                        AudioController.encodedBuffer.write(encodedFrame, 0, 38);
                    }
                    AppUtils.getInstance();
                    AppUtils.logDebug("mAudioRecordEncThread", "add pkg");
                }
            }
        }
        AppUtils.getInstance();
        AppUtils.logDebug("mAudioRecordEncThread", "mAudioRecordEncThread finished");
    }
}
