/*
 * A bound service that either records an MP3 file or plays an audio file, chosen by the
 * is_record_audio extra of the bind intent. In record mode onBind prepares a recorder, but
 * recording only begins when a client calls recordOrPause. In play mode, playback waits until a
 * client supplies an AudioListener through getService and setAudioListener, so that the duration
 * and progress callbacks have somewhere to go. The recorder and player callbacks update the shared
 * state flags and forward each change to the listener when one is set. RecordPlayBinder reads
 * those flags to decide whether each client call should start, pause or resume.
 */
package color.notes.note.pad.book.reminder.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.FileDirUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.media.AudioPlayer;
import color.notes.note.pad.book.reminder.app.utils.media.PlayerCallback;

import com.czt.mp3recorder.RecordController;
import com.czt.mp3recorder.RecorderContext;

import java.io.File;

public class AudioRecordPlayService extends Service {

    private RecordController recorder;
    /**
     * Set by the recorder's onStart callback and never cleared, so once recording has begun,
     * recordOrPause only pauses or resumes.
     */
    private boolean recordStarted;
    /**
     * True between a start or resume and the next pause or stop, as reported by the recorder
     * callbacks.
     */
    private boolean recordActive;
    private boolean recordMode;
    private boolean playing;
    /**
     * Set true when the player reports playing and false on pause, finish or stop; playOrPause
     * pauses while it is true and resumes while it is false.
     */
    private boolean playPaused;
    private String audioFilePath;
    private String playPath;
    /**
     * A seek requested while nothing is playing; it is applied by onPlaying and then reset, with 0
     * meaning no seek is pending.
     */
    private int seekPosition;

    private RecordPlayBinder binder = null;

    private AudioPlayer player;
    private AudioListener audioListener;

    /**
     * Static so other classes can read it. It tracks recordActive: set on recorder start or
     * resume, cleared on pause and stop.
     */
    public static boolean recording = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Both extras are read on every bind and replace any earlier values, and each bind creates
        // a new binder.
        recordMode = intent.getBooleanExtra("is_record_audio", false);
        playPath = intent.getStringExtra("audio_play_path");
        binder = new RecordPlayBinder();
        if (recordMode) {
            // Only builds and configures the recorder, with no capture yet; the first
            // recordOrPause call starts it.
            startRecording();
        }
        return binder;
    }

    public void setAudioListener(AudioListener listener) {
        this.audioListener = listener;

        // Playback starts here and not in onBind, so the listener is already set when the first
        // duration callback arrives; record mode or an empty path skips it.
        if (!recordMode && !TextUtils.isEmpty(playPath)) {
            startPlayback();
        }
    }

    private void startRecording() {
        // The file name is the current epoch milliseconds plus .mp3, placed in the app's external
        // directory; stopRecord returns this path.
        audioFilePath = FileDirUtils.getExternalDir(ApplicationEx.getInstance()) +
                File.separator + System.currentTimeMillis() + ".mp3";

        RecorderContext.init(ApplicationEx.getInstance(), false);

        recorder = new RecordController();
        recorder.setOutputFile(audioFilePath).setCallback(new RecordController.RecorderCallback() {

            @Override
            public void onRecording(double power, double time) {
                if (audioListener != null) {
                    audioListener.onRecording(power);
                }
            }

            @Override
            public void onStart() {
                // recordStarted stays true after a later pause or stop, so recordOrPause never
                // calls start again on this recorder.
                recordStarted = true;
                recordActive = true;
                recording = true;

                if (audioListener != null) {
                    audioListener.onStartRecord();
                }
            }

            @Override
            public void onPause() {
                recordActive = false;
                recording = false;
                if (audioListener != null) {
                    audioListener.onPauseRecord();
                }
            }

            @Override
            public void onResume() {
                recordActive = true;
                recording = true;
                if (audioListener != null) {
                    audioListener.onResumeRecord();
                }
            }

            @Override
            public void onStop(int recordType) {
                // Unlike the other recorder callbacks, stop does not notify the listener; callers
                // get the file path from stopRecord instead.
                recordActive = false;
                recording = false;
            }

            @Override
            public void onMaxDurationReached() {

            }
        });
    }

    private void startPlayback() {
        player = new AudioPlayer();
        player.setDataSource(playPath);
        player.setCallback(new PlayerCallback() {
            @Override
            public void onGetMaxDuration(int time) {
                if (audioListener != null) {
                    audioListener.onGetAudioDuration(time);
                }
            }

            @Override
            public void onProgress(int playPosition, Object extra, AudioPlayer player) {
                if (audioListener != null) {
                    audioListener.onPlayProgress(playPosition);
                }
            }

            @Override
            public void onSeeking(Object extra, AudioPlayer player) {

            }

            @Override
            public void onPlaying(Object extra, AudioPlayer player) {
                playing = true;
                playPaused = true;
                if (audioListener != null) {
                    audioListener.onPlay();
                }
                // A seek stored by seekToPlay while playback was stopped is applied once the new
                // playback is running, then cleared so a later start does not repeat it.
                if (seekPosition > 0) {
                    AudioRecordPlayService.this.player.seekTo(AudioRecordPlayService.this.seekPosition);
                    seekPosition = 0;
                }
            }

            @Override
            public void onPause(Object extra, AudioPlayer player) {
                playPaused = false;
                if (audioListener != null) {
                    audioListener.onPausePlay();
                }
            }

            @Override
            public void onFinished(Object extra, AudioPlayer player) {
                playPaused = false;
                playing = false;
                if (audioListener != null) {
                    audioListener.onPlayFinish();
                }
                // The released player stays in the field, so a later playOrPause finds playing
                // false and calls startPlayback, which builds a fresh player.
                if (AudioRecordPlayService.this.player != null) {
                    AudioRecordPlayService.this.player.release();
                }
            }

            @Override
            public void onStop(Object extra, AudioPlayer player) {
                playPaused = false;
                playing = false;
            }

            @Override
            public void onBufferingUpdate(int percent, AudioPlayer player) {

            }

            @Override
            public void onError(Object extra, AudioPlayer player) {

            }
        });
        player.start();
    }

    /**
     * Receives every recorder and player event that the service forwards; each call is skipped
     * while no listener is set.
     */
    public interface AudioListener {
        void onGetAudioDuration(int time);
        void onRecording(double power);
        void onPlayProgress(int playPosition);
        void onStartRecord();
        void onPauseRecord();
        void onResumeRecord();
        void onPlay();
        void onPausePlay();
        void onPlayFinish();
    }

    public class RecordPlayBinder extends Binder {

        /**
         * Chooses from the callback-maintained flags: start if the recorder never started, pause
         * if it is active, otherwise resume. The analytics codes are 0 for start, 1 for pause and
         * 2 for resume. Does nothing in play mode, where no recorder exists.
         */
        public void recordOrPause() {
            if (recorder != null) {
                if (recordStarted) {
                    if (recordActive) {
                        // The flags are not changed here; the recorder's onPause and onResume
                        // callbacks update them.
                        recorder.pause();
                        FlurryTracker.logEventWithSession("audio - record", "1");
                    } else {
                        recorder.resume();
                        FlurryTracker.logEventWithSession("audio - record", "2");
                    }
                } else {
                    recorder.start();
                    FlurryTracker.logEventWithSession("audio - record", "0");
                }
            }
        }

        /**
         * Returns the path even when there is no recorder, in which case it is null because
         * startRecording never ran.
         */
        public String stopRecord() {
            if (recorder != null) {
                recorder.stop(3);
            }
            return audioFilePath;
        }

        /**
         * Stops the recorder and deletes its output file, discarding the recording; any exception
         * is printed and swallowed.
         */
        public void terminateRecord() {
            try {
                if (recorder != null) {
                    recorder.stop(3);
                }
                if (!TextUtils.isEmpty(audioFilePath)) {
                    File outPath = new File(audioFilePath);
                    if (outPath.exists()) {
                        outPath.delete();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing until startPlayback has created a player. While playing, the playPaused
         * flag decides between pause and resume; after a finish or stop, playback restarts from
         * the beginning.
         */
        public void playOrPause() {
            if (player != null) {
                if (playing) {
                    if (playPaused) {
                        player.pause();
                        FlurryTracker.logEventWithSession("audio - play", "1");
                    } else {
                        player.resume();
                        FlurryTracker.logEventWithSession("audio - play", "2");
                    }
                } else {
                    startPlayback();
                }
            }
        }

        public void stopPlay() {
            if (player != null) {
                player.stop();
                player.release();
            }
        }

        /**
         * For example, seekToPlay(5000) while stopped stores 5000, starts playback, and onPlaying
         * seeks to 5000 and resets the stored value. While playing, the seek goes to the current
         * player directly.
         */
        public void seekToPlay(int progress) {
            if (!playing) {
                seekPosition = progress;
                startPlayback();
            } else if (player != null) {
                player.seekTo(progress);
            }
        }

        /**
         * Lets a bound client reach setAudioListener, which in play mode also starts playback.
         */
        public AudioRecordPlayService getService() {
            return AudioRecordPlayService.this;
        }
    }
}
