/*
 * Plays one audio source at a time through a MediaPlayer and mirrors the player's lifecycle in an
 * int state that each public method checks before acting. start() creates the player, a
 * main-thread handler and the progress runnable. start(source) then either toggles pause and
 * resume for the current source or resets the player and prepares a new source asynchronously. The
 * MediaPlayer listeners registered there advance the state and report each change to the
 * PlayerCallback, which must be set beforehand because the listeners call it without a null check.
 * While playing, updateProgress reposts itself every second to report the position.
 */
package color.notes.note.pad.book.reminder.app.utils.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

import java.io.FileDescriptor;

public class AudioPlayer {
    private final static int StateEnable = 0;
    private final static int StatePreparing = 2;
    private final static int StatePrepared = 3;
    private final static int StatePlaying = 4;
    private final static int StatePause = 5;
    private final static int StateCompletion = 6;
    private final static int StateStop = 7;
    private final static int StateError = 8;
    private final static int StateRelease = 9;

    private int state;
    private MediaPlayer player;
    private Object dataSource;
    PlayerCallback callback;
    /**
     * Holds the last instance whose start() ran; it is the player object passed to every callback.
     */
    private static AudioPlayer instance;
    Context context;
    private Handler handler;
    private Runnable progressRunnable;
    /**
     * When this is positive at preparation time, the prepared player seeks there and stays paused
     * instead of starting; start(source) clears it to 0.
     */
    int pendingSeekPosition;

    public AudioPlayer setCallback(PlayerCallback callback) {
        this.callback = callback;
        return this;
    }

    public AudioPlayer setDataSource(Object source) {
        this.dataSource = source;
        return this;
    }

    private void updateProgress() {
        // Each tick reports the position and schedules the next tick one second later; once state
        // leaves Playing, the next tick removes itself, which ends the loop.
        if (state == StatePlaying) {
            callback.onProgress(player.getCurrentPosition(), dataSource, instance);
            handler.postDelayed(progressRunnable, 1000);
        } else {
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void start() {
        instance = this;
        context = ApplicationEx.getInstance();
        // The player, handler and runnable are made on first use and reused afterwards, so
        // start(source) depends on this method having run at least once.
        if (player == null) {
            player = new MediaPlayer();
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            };
        }

        start(null);
    }

    public void start(Object source) {
        pendingSeekPosition = 0;

        // A null source means the current one. Example: with a uri playing, start(null) or
        // start(uri) pauses, a second call resumes, and start(otherUri) falls through to reset and
        // prepare the new source.
        boolean sameSource = source == null || source.equals(dataSource);

        if (!sameSource) {
            dataSource = source;
        } else {
            if (state == StatePause) {
                resume();
                return;
            } else if (state == StatePlaying) {
                pause();
                return;
            }
        }

        // MediaPlayer takes a data source only when idle, so any source, the same one replayed
        // too, resets it from every active state. A released player cannot be reused and is
        // replaced.
        switch (state) {
            case StateEnable:
                break;
            case StatePreparing:
                player.reset();
                break;
            case StatePrepared:
                player.reset();
                break;
            case StatePlaying:
                // Playing and Pause only reach this switch with a new source, since the same
                // source returned above.
                if (!sameSource) {
                    player.reset();
                }
                break;
            case StatePause:
                if (!sameSource) {
                    player.reset();
                }
                break;
            case StateCompletion:
                player.reset();
                break;
            case StateStop:
                player.reset();
                break;
            case StateError:
                player.reset();
                break;
            case StateRelease:
                player = new MediaPlayer();
                break;
        }

        state = StateEnable;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // A source of any other type sets nothing, so prepareAsync throws on the idle player
            // and the catch below reports an error.
            if (dataSource instanceof String) {
                String path = (String) dataSource;
                player.setDataSource(path);
            } else if (dataSource instanceof FileDescriptor) {
                FileDescriptor fd = (FileDescriptor) dataSource;
                player.setDataSource(fd);
            } else if (dataSource instanceof Uri) {
                Uri uri = (Uri) dataSource;
                player.setDataSource(context, uri);
            }

            // Preparation finishes later in onPrepared; until then state is Preparing, so pause,
            // resume, stop and seekTo ignore calls.
            state = StatePreparing;
            player.prepareAsync();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    state = StatePrepared;
                    callback.onGetMaxDuration(mp.getDuration());

                    // A positive pendingSeekPosition makes preparation seek instead of starting.
                    // State goes back to Preparing until onSeekComplete, which finds the player
                    // not started and leaves it paused there.
                    if (pendingSeekPosition > 0) {
                        state = StatePreparing;
                        mp.seekTo(pendingSeekPosition);
                    } else {
                        mp.start();
                        state = StatePlaying;
                        callback.onPlaying(dataSource, instance);
                        updateProgress();
                    }
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    state = StateError;
                    callback.onError(dataSource, instance);
                    // Returning false lets MediaPlayer call the completion listener next, so an
                    // error is followed by StateCompletion and onFinished.
                    return false;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = StateCompletion;
                    callback.onFinished(dataSource, instance);
                }
            });
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // A seek issued while paused leaves the player paused.
                    if (!mp.isPlaying()) {
                        state = StatePause;
                        return;
                    }
                    // A seek made while playing restarts the progress loop, which stopped when
                    // seekTo set Preparing.
                    state = StatePlaying;
                    callback.onPlaying(dataSource, instance);
                    updateProgress();
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    callback.onBufferingUpdate(percent, instance);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Setup failures, such as a path setDataSource cannot open, are reported through the
            // same onError as playback errors.
            state = StateError;
            callback.onError(dataSource, instance);
        }

    }


    public void pause() {
        if (state != StatePlaying) return;
        state = StatePause;
        player.pause();

        callback.onPause(dataSource, instance);
    }

    public void resume() {
        if (state != StatePause) return;
        // Resuming restarts the progress loop, which stopped on the first tick after pause.
        state = StatePlaying;
        player.start();

        callback.onPlaying(dataSource, instance);
        updateProgress();
    }

    public void stop() {
        if (state != StatePlaying && state != StatePause && state != StatePrepared)
            return;
        // After stop, the player must be prepared again; start does that through the reset in its
        // StateStop case.
        state = StateStop;
        player.stop();

        callback.onStop(dataSource, instance);
    }


    public void seekTo(int position) {
        if (state != StatePlaying && state != StatePause && state != StatePrepared)
            return;
        // Marking Preparing blocks further pause, stop or seek calls and halts progress ticks
        // until onSeekComplete sets Pause or Playing.
        state = StatePreparing;
        player.seekTo(position);

        callback.onSeeking(dataSource, instance);
    }

    public void release() {
        if (state == StateRelease || player == null) return;
        player.release();
        // start replaces the dropped player with a new one.
        player = null;
        state = StateRelease;
    }

}
