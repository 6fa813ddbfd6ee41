/*
 * Runs one recording session with an integer state: -1 before the first start, 1 while a
 * RecordTask is starting, 2 recording, 3 paused, 4 stopped. start creates a fresh RecordTask for
 * the output file, and callbackStarted moves the session to recording and requests audio focus.
 * pause, resume and stop each act only from their matching state, then notify the callback. stop
 * gives up audio focus, and the focus listener pauses on a transient loss and resumes when focus
 * returns.
 */
package com.czt.mp3recorder;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;

/**
 * 录音机
 */
public class RecordController {

    /**
     * Null until the first start, so pause, resume and stop do nothing before then.
     */
    private RecordTask recordTask = null;
    private String outputFile;
    RecorderCallback callback;
    private int maxDuration;
    private int state = -1;
    // 失去焦点时正在录音则为 2，重新获得焦点后据此恢复
    int resumeOnFocus;
    /**
     * Read when the controller is built, so RecorderContext.init must run first or getContext
     * returns null here.
     */
    AudioManager audioManager = (AudioManager) RecorderContext.getContext()
            .getSystemService(Context.AUDIO_SERVICE);
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss pauses, and resumeOnFocus records that recording was active so
            // regained focus resumes it once; a recording the user paused stays paused.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if(state == 2){
                    resumeOnFocus = 2;
                }
                pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (resumeOnFocus == 2) {
                    resume();
                }
                resumeOnFocus = 0;
            }
        }
    };

    public RecordController setOutputFile(String outputFile) {
        this.outputFile = outputFile;
        return this;
    }

    public RecordController setCallback(RecorderCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        // Restarting from stopped (4) builds a new task, and start while paused acts as resume;
        // while recording (2) the call does nothing.
        if (state == 0 || state == 4 || state == 1 || state == -1) {
            recordTask = new RecordTask(new File(outputFile), this);
            recordTask.setCallback(callback);
            recordTask.setMaxDuration(maxDuration);
            recordTask.start();
            // state becomes 1 before startRecording, because callbackStarted only acts in state 1.
            state = 1;
            recordTask.startRecording();
        } else if (state == 3){
            resume();
        }


    }

    void callbackStarted() {
        // Only the first started notification after a start moves the state to 2; a repeat finds
        // state 2 and is ignored.
        if(state == 1) {
            state = 2;
            audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (callback != null) {
                callback.onStart();
            }
        }
    }

    public void pause() {
        if(recordTask != null){
            // Calls from any other state, such as a transient focus loss while paused, change
            // nothing and send no callback.
            if(state == 2){
                recordTask.pauseRecord();
                state = 3;
                if (callback != null) {
                    callback.onPause();
                }
            }
        }
    }

    public void resume() {
        if (recordTask != null) {
            if (state == 3) {
                recordTask.resumeRecord();
                state = 2;
                if (callback != null) {
                    callback.onResume();
                }
            }
        }
    }

    /**
     * Recording or paused can be stopped; audio focus is given up here.
     */
    public void stop(int reason) {
        // A stop while still starting (state 1) does nothing, so the task keeps running and focus,
        // not yet requested, is untouched.
        if (recordTask != null && (state == 2 || state == 3)) {
            recordTask.stopRecord();
            // Abandoning focus stops the listener from resuming a recording that has ended.
            audioManager.abandonAudioFocus(focusListener);
            state = 4;
            if (callback != null) {
                callback.onStop(reason);
            }
        }
    }

    public int getRecorderState() {
        return state;
    }

    /**
     * The controller itself fires onStart, onPause, onResume and onStop; the same callback is also
     * handed to each RecordTask.
     */
    public static interface RecorderCallback {

        public void onStart();

        public void onRecording(double power, double duration);

        public void onPause();

        public void onResume();

        public void onStop(int reason);

        public void onMaxDurationReached();
    }
}
