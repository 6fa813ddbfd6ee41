/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on its own thread and streams it through
 * a LAME encoder into an MP3 file. Another thread starts this Thread and then flips the volatile
 * flags through startRecording, pauseRecord, resumeRecord and stopRecord. While idle, run() polls
 * those flags every 10 ms. Each chunk that is read gets encoded, measured for loudness and elapsed
 * length, and reported on the main thread. The MP3 is finished when the loop ends, whether by a
 * stop, a failed read or the length limit.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录音线程：从麦克风读取 PCM（单声道 16 位），编码为 MP3 写入文件
 */
public class RecordTask extends Thread {
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 32;
    // 每次读取 100 ms 的数据
    private static final int CHUNK_BYTES = SAMPLE_RATE / 10 * 2;

    private final File outputFile;
    private final RecordController controller;
    private RecordController.RecorderCallback callback;
    /**
     * Compared against the recorded audio length, which leaves out paused time. A value of 0 or
     * less sets no limit.
     */
    private int maxDuration;
    private volatile boolean started;
    private volatile boolean paused;
    private volatile boolean stopped;

    public RecordTask(File outputFile, RecordController controller) {
        this.outputFile = outputFile;
        this.controller = controller;
    }

    public void setCallback(RecordController.RecorderCallback callback) {
        this.callback = callback;
    }

    /**
     * 最长录音时间（毫秒），0 为不限
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void startRecording() {
        started = true;
    }

    public void pauseRecord() {
        paused = true;
    }

    public void resumeRecord() {
        paused = false;
    }

    /**
     * Returns once the MP3 is finished and closed.
     */
    public void stopRecord() {
        // Sets the flag and then waits for run() to end, so it must be called from another thread;
        // a thread joining itself never returns. An idle loop notices the flag within one 10 ms
        // sleep, and a recording loop notices it after the current read.
        stopped = true;
        try {
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; in this case the method may return before the MP3 is
            // finished.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        // At least two chunks (17640 bytes), or the platform minimum if that is larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), CHUNK_BYTES * 2);
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[CHUNK_BYTES];
        // Sized by the encoder. Both encodeBuffer and encodeFinish write into this one buffer and
        // return how many bytes to write out.
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        AudioRecord audioRecord = null;
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // recordedBytes counts all PCM encoded so far and never drops on pause, so the
            // reported duration leaves out paused time. resumedAt and bytesAtResume mark the
            // latest start or resume, for pacing.
            long recordedBytes = 0;
            long resumedAt = 0;
            long bytesAtResume = 0;
            boolean running = false;
            while (!stopped) {
                // Idle state: the device is stopped once when a pause begins, then the flags are
                // polled every 10 ms until a resume or a stop.
                if (!started || paused) {
                    if (running) {
                        audioRecord.stop();
                        running = false;
                    }
                    Thread.sleep(10);
                    continue;
                }
                // Starts or restarts the device. If it does not reach the recording state, the
                // loop ends, and the MP3 is still finished after it.
                if (!running) {
                    audioRecord.startRecording();
                    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        DebugLog.logError("AudioRecord did not start");
                        break;
                    }
                    // Fires only before any audio has been read, so a resume does not announce a
                    // new start.
                    if (recordedBytes == 0) {
                        RecorderContext.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                controller.callbackStarted();
                            }
                        });
                    }
                    running = true;
                    resumedAt = System.nanoTime();
                    bytesAtResume = recordedBytes;
                }
                // Reads at most one chunk; zero or a negative error code ends the recording.
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read <= 0) {
                    DebugLog.logError("AudioRecord read " + read);
                    break;
                }
                // Only the MP3 byte count that encodeBuffer returns is written, and that count may
                // be smaller than the PCM count.
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                recordedBytes += read;

                double sum = 0;
                // Samples are little-endian: the bytes 0x34, 0x12 give 0x1234 = 4660. The cast to
                // short keeps the sign, so 0x00, 0xFF gives -256. A trailing odd byte is skipped.
                for (int i = 0; i + 1 < read; i += 2) {
                    int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                    sum += sample * sample;
                }
                double meanSquare = sum / (read / 2);
                // Loudness in dB of the mean square; a mean square of 1,000,000 gives 60. Any
                // value of 1 or less reports 0.
                final double power = meanSquare > 1 ? 10 * Math.log10(meanSquare) : 0;
                // Bytes to milliseconds at 88200 bytes per second, so 88200 recorded bytes give
                // 1000 ms.
                final long duration = recordedBytes * 1000 / (SAMPLE_RATE * 2);
                // Read once into a local so that every post in this pass uses the same callback,
                // even if setCallback runs meanwhile.
                final RecordController.RecorderCallback cb = callback;
                if (cb != null) {
                    RecorderContext.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onRecording(power, duration);
                        }
                    });
                }
                // Reaching the limit ends the loop just as a stop would, after the last chunk has
                // already been encoded and reported.
                if (maxDuration > 0 && duration >= maxDuration) {
                    if (cb != null) {
                        RecorderContext.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.onMaxDurationReached();
                            }
                        });
                    }
                    break;
                }
                // read() blocks on a device; a source that answers at once is held to real time
                long ahead = (recordedBytes - bytesAtResume) * 1000 / (SAMPLE_RATE * 2)
                        - (System.nanoTime() - resumedAt) / 1000000;
                // Example: 2000 ms of audio since the last resume after 1500 ms of wall time gives
                // a 500 ms sleep, so output never runs ahead of real time.
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            // Flushes what the encoder still holds. This runs after a stop, a break or the limit,
            // but not after an exception.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (Exception e) {
            DebugLog.logError("record failed: " + e);
        } finally {
            if (audioRecord != null) {
                // Stops the device only if it is still recording, for example after a break out of
                // the loop, and always releases it.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            encoder.close();
        }
    }
}
