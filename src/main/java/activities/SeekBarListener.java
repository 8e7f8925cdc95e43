package activities;

import android.widget.SeekBar;

/**
 * The radius circle of a new place follows the seek bar, in metres.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ManualAddActivity activity;

    SeekBarListener(ManualAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.radiusCircle != null) {
            activity.radiusCircle.setRadius(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
