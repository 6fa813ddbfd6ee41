/*
 * Drives AudioRecordPlayService from a dialog. onStart binds with the mode and the file as extras,
 * and the bound service then gets this dialog as its AudioListener. The buttons call binder
 * methods, while the listener callbacks update the labels and the seek bar. onStop ends playback
 * or discards an unsaved recording, then unbinds. Every button checks binder first, because
 * binding is asynchronous and binder is null until onServiceConnected and again after onStop.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.service.AudioRecordPlayService;

import java.io.File;
import java.util.Locale;

/**
 * Records a new MP3 (record mode) or plays one file, through a binding to AudioRecordPlayService
 * that lasts while the dialog shows.
 */
public class AudioRecordDialog extends BaseDialog implements AudioRecordPlayService.AudioListener {

    private final boolean record;
    private final String playPath;
    private TextView stateText;
    private SeekBar progressBar;
    private TextView toggleButton;
    private AudioRecordPlayService.RecordPlayBinder binder;
    private OnAudioRecordListener onAudioRecordListener;
    /**
     * Set just before a saved dismiss, so onStop does not discard the saved recording.
     */
    private boolean saved;
    /**
     * Total length from onGetAudioDuration, shown after the play position.
     */
    private int duration;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (AudioRecordPlayService.RecordPlayBinder) service;
            binder.getService().setAudioListener(AudioRecordDialog.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on a lost connection so that clicks become no-ops.
            binder = null;
        }
    };

    public AudioRecordDialog(Context context, boolean record) {
        this(context, record, null);
    }

    public AudioRecordDialog(Context context, boolean record, String playPath) {
        super(context);
        this.record = record;
        this.playPath = playPath;
        // Views are built here, not in init, after record and playPath are assigned, because
        // initViews reads them.
        initViews();
    }

    @Override
    protected void init(Context context, int themeResId) {
    }

    private void initViews() {
        setContentView(R.layout.dialog_audio_record);
        stateText = findViewById(R.id.tv_audio_state);
        progressBar = findViewById(R.id.sb_audio_progress);
        toggleButton = findViewById(R.id.tv_audio_toggle);
        TextView stopButton = findViewById(R.id.tv_audio_stop);
        TextView cancelButton = findViewById(R.id.tv_audio_cancel);

        toggleButton.setText(record ? R.string.audio_record : R.string.audio_play);
        stopButton.setText(record ? R.string.audio_save : R.string.audio_stop);
        cancelButton.setText(record ? R.string.audio_cancel : R.string.audio_close);
        // The seek bar is shown only in play mode.
        progressBar.setVisibility(record ? View.GONE : View.VISIBLE);

        toggleButton.setOnClickListener(v -> {
            if (binder != null) {
                if (record) {
                    binder.recordOrPause();
                } else {
                    binder.playOrPause();
                }
            }
        });
        stopButton.setOnClickListener(v -> {
            if (binder == null) {
                return;
            }
            if (record) {
                // stopRecord returns the file path. saved must be set before dismiss, because
                // dismissing leads to onStop, which would otherwise terminate the recording.
                String path = binder.stopRecord();
                saved = true;
                dismiss();
                // The listener hears only of a path that exists on disk.
                if (onAudioRecordListener != null && path != null && new File(path).exists()) {
                    onAudioRecordListener.onAudioRecord(path);
                }
            } else {
                binder.stopPlay();
                // Resets the toggle label and moves the seek bar back to 0 here.
                onPlayFinish();
            }
        });
        cancelButton.setOnClickListener(v -> dismiss());
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (binder != null) {
                    binder.seekToPlay(seekBar.getProgress());
                }
            }
        });
    }

    public void setOnAudioRecordListener(OnAudioRecordListener listener) {
        this.onAudioRecordListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(getContext(), AudioRecordPlayService.class);
        // The mode flag and file path go to the service as extras; playPath is null when the
        // two-argument constructor is used.
        intent.putExtra("is_record_audio", record);
        intent.putExtra("audio_play_path", playPath);
        getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Leaving the dialog without saving drops the recording; playback stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (binder != null) {
            if (!record) {
                binder.stopPlay();
            } else if (!saved) {
                binder.terminateRecord();
            }
        }
        getContext().unbindService(connection);
        // Cleared here because onServiceDisconnected is not called on an explicit unbind.
        binder = null;
    }

    private String formatTime(int millis) {
        // Minutes are not capped at 59: 125000 ms gives 02:05 and 3700000 ms gives 61:40.
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    @Override
    public void onGetAudioDuration(int time) {
        duration = time;
        // Duration and play position are both in milliseconds, so the seek bar's max is the full
        // length.
        progressBar.setMax(time);
    }

    @Override
    public void onRecording(double power) {
    }

    @Override
    public void onPlayProgress(int playPosition) {
        progressBar.setProgress(playPosition);
        stateText.setText(formatTime(playPosition) + " / " + formatTime(duration));
    }

    @Override
    public void onStartRecord() {
        // A fresh recording shows the same state as a resumed one.
        onResumeRecord();
    }

    @Override
    public void onPauseRecord() {
        stateText.setText(R.string.audio_paused);
        toggleButton.setText(R.string.audio_record);
    }

    @Override
    public void onResumeRecord() {
        stateText.setText(R.string.audio_recording);
        toggleButton.setText(R.string.audio_pause);
    }

    @Override
    public void onPlay() {
        toggleButton.setText(R.string.audio_pause);
    }

    @Override
    public void onPausePlay() {
        toggleButton.setText(R.string.audio_play);
    }

    @Override
    public void onPlayFinish() {
        toggleButton.setText(R.string.audio_play);
        progressBar.setProgress(0);
    }

    public interface OnAudioRecordListener {
        void onAudioRecord(String path);
    }
}
