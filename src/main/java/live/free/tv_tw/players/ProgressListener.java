/*
 * Seek-bar listener for the player container. While the thumb moves, it rewrites the elapsed and
 * remaining labels, and during a drag it removes the pending controls runnable. On release, it
 * sends a seekTo command, stores the new position, re-arms the hide timer and posts the runnable
 * again.
 */
package live.free.tv_tw.players;

import android.widget.SeekBar;

import live.free.tv_tw.utils.AppUtils;

import org.json.JSONObject;

final class ProgressListener implements SeekBar.OnSeekBarChangeListener {
  final PlayerContainer container;

  ProgressListener(PlayerContainer playerContainer) {
    this.container = playerContainer;
  }

  final public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (container.currentChannel == null || container.currentChannel.isLive()) {
      return;
    }

    String timeElapsedText = AppUtils.formatTime(progress);
    // Example: durationSeconds 300 and progress 120 show formatTime(120) and '-' followed by
    // formatTime(180).
    String timeRemainText = "-" + AppUtils.formatTime(container.durationSeconds - progress);

    container.mTimeElapsedTextView.setText(timeElapsedText);
    container.mTimeRemainTextView.setText(timeRemainText);
  }

  final public void onStartTrackingTouch(SeekBar seekBar) {
    if (container.currentChannel != null) {
      // Keeps the controls runnable from firing while the user drags; onStopTrackingTouch posts it
      // again.
      container.controlsHandler.removeCallbacks(container.controlsRunnable);
    }
  }

  final public void onStopTrackingTouch(SeekBar seekBar) {
    if (container.currentChannel != null) {
      int seekPosition = seekBar.getProgress();
      if (!container.currentChannel.isLive()) {
        try {
          JSONObject object = new JSONObject();
          object.put("time", seekPosition);
          container.sendCommand("seekTo", object);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // The position is stored even for live channels, where no seek command is sent.
      container.currentTimeSeconds = seekPosition;
      container.scheduleHideControls();
      container.controlsHandler.post(container.controlsRunnable);
    }
  }
}
