/*
 * Plays received audio. It opens a streaming 8000 Hz mono 16-bit AudioTrack, then polls playBuffer
 * and takes all queued bytes once more than one 38-byte frame is waiting. Each whole frame is
 * decoded through the native processor and the PCM is written to the track. If the track cannot be
 * created, the thread clears the shared running flag, which ends the whole session.
 */
package com.pelderio.audio.thread;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.pelderio.audio.control.AudioController;
import com.pelderio.smartvideophone.AppUtils;
import com.branodex.apm;

public final class PlayThread extends Thread {
    protected int bufferSize;
    protected AudioTrack track = null;
    /**
     * Receives one decoded frame; its 320 bytes match the 320-byte chunks the encoder consumes.
     */
    protected byte[] pcmOut = new byte[320];
    protected byte[] playData;
    protected int frameSize = 38;
    protected int frameCount = 0;
    protected short[] pcmShorts = new short[160];

    private boolean initTrack() {
        boolean res = false;
        try {
            bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AppUtils.getInstance();
            AppUtils.logDebug("mAudioPlayerThread", " m_out_buf_size :" + bufferSize);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4 * bufferSize, AudioTrack.MODE_STREAM);
            AppUtils.getInstance();
            AppUtils.logDebug("AEC", "play:" + bufferSize);
            track.play();
            res = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            res = false;
        } catch (IllegalStateException e) {
            // 播放器状态异常时按失败处理
        }
        return res;
    }

    @Override
    public final void run() {
        if (!initTrack()) {
            AppUtils.getInstance();
            AppUtils.logDebug("mAudioPlayThread:" + getId(), "failed");
            AudioController.running = false;
            return;
        }

        AppUtils.getInstance();
        AppUtils.logDebug("mAudioPlayThread:" + getId(), "start");

        // 超时控制变量
        long lastDataTime = System.currentTimeMillis();
        final long TIMEOUT = 10 * 60 * 1000; // 10 分钟

        while (AudioController.running) {
            frameCount = 0;
            synchronized (AudioController.playLock) {
                // Needs more than 38 bytes to be queued. frameCount is the number of whole frames,
                // for example 2 when 100 bytes are queued.
                if (AudioController.playBuffer.size() > frameSize) {
                    frameCount = AudioController.playBuffer.size() / frameSize;
                    // Copies and clears the buffer under playLock so DownloadThread can keep
                    // appending while decoding runs outside the lock.
                    playData = AudioController.playBuffer.toByteArray();
                    AudioController.playBuffer.reset();
                    lastDataTime = System.currentTimeMillis();
                }
            }

            // Rebuilds the track after ten minutes without data; lastDataTime is updated whenever
            // frames are taken.
            if (System.currentTimeMillis() - lastDataTime > TIMEOUT) {
                AppUtils.getInstance();
                AppUtils.logDebug("mAudioPlayThread:" + getId(), "stop");
                AudioController.playResetRequested = true;
                lastDataTime = System.currentTimeMillis(); // 重置计时避免重复触发
                track.stop();
                track.release();
                track = null;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                initTrack();
            }


            // With nothing to play, waits 10 ms before polling again.
            if (frameCount == 0) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            for (int i = 0; i < frameCount && AudioController.running; ++i) {
                AppUtils.getInstance();
                AppUtils.logDebug("mAudioPlayThread:" + getId(), "play:" + playData.length);
                // Frame i starts at byte 38*i of playData; the returned size is the number of PCM
                // bytes to write to the track.
                int size = apm.getInstance().AnalyzeReverseApmDecode(playData, frameSize * i, frameSize, pcmOut, 0);
                track.write(pcmOut, 0, size);
            }
        }

        // Stops and releases the track after the session ends.
        track.stop();
        track.release();
        track = null;
    }
}
