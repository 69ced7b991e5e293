/*
 * Dialog fragment that shows a SeekBar for the alarm volume, preset from setVolume. OK reads the
 * bar's progress, keeps it in volume and passes it to the Callback; Cancel throws the change away.
 * setVolume must be called before the dialog is created, and setListener before OK is pressed.
 */
package com.welsavo.online.mobile.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;

import com.welsavo.online.R;

public class AlarmVolumeDialog extends DialogFragment {

    private int volume;
    /**
     * Kept so that confirm can read the bar after the user has moved it; it is assigned in
     * onCreateDialog.
     */
    private SeekBar seekBar;
    private Callback listener;

    private static void cancelDialog(DialogInterface alarmVolumeDialog, int i) {
        alarmVolumeDialog.cancel();
    }

    private void confirm(DialogInterface alarmVolumeDialog, int i) {
        this.volume = this.seekBar.getProgress();
        this.listener.onVolumeSet(this.seekBar.getProgress());
        alarmVolumeDialog.dismiss();
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_volume_label));

        final View alertDialogView = getActivity().getLayoutInflater().inflate(R.layout.a_volume_layout, null);
        // Padding in raw pixels (left, top, right, bottom), not dp, so it looks smaller on denser
        // screens.
        alertDialogView.setPadding(30, 50, 30, 50);
        builder.setView(alertDialogView);

        this.seekBar = (SeekBar) alertDialogView.findViewById(R.id.volumeSeekBar);
        // A SeekBar clamps progress to its max, so a stored volume above the layout's maximum
        // shows as a full bar.
        this.seekBar.setProgress(this.volume);

        builder.setPositiveButton(R.string.action_ok_label, (alarmVolumeDialog, i) -> confirm(alarmVolumeDialog, i));
        builder.setNegativeButton(R.string.action_cancel_label, (alarmVolumeDialog, i) -> cancelDialog(alarmVolumeDialog, i));

        return builder.create();
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public interface Callback {
        void onVolumeSet(int volume);
    }
}
