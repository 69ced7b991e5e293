/*
 * Dialog fragment for choosing the days an alarm repeats on, shown as a checkbox list labelled
 * with AlarmActivity.longDayNames. setRepeatDays must be called before the dialog is created,
 * since onCreateDialog copies that array. Checkbox taps change only the copy. OK hands the copy to
 * the Callback, while Cancel leaves the array passed in untouched.
 */
package com.welsavo.online.mobile.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.activity.AlarmActivity;

public class AlarmRepeatDialog extends DialogFragment {

    private boolean[] repeatDays;
    private boolean[] selectedDays;
    private Callback callback;

    private static void cancelDialog(DialogInterface alarmRepeatDialog, int i) {
        alarmRepeatDialog.cancel();
    }

    private void confirm(DialogInterface alarmRepeatDialog, int i) {
        // After OK, repeatDays and selectedDays point to the same array. The callback receives
        // that array itself, not a copy of it.
        this.repeatDays = this.selectedDays;
        this.callback.onDaysSelected(this.repeatDays);
        alarmRepeatDialog.dismiss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRepeatDays(boolean[] repeatDays) {
        this.repeatDays = repeatDays;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // To keep a copy of the initial selection
        this.selectedDays = new boolean[this.repeatDays.length];
        System.arraycopy(this.repeatDays, 0, this.selectedDays, 0, this.repeatDays.length);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_repeat_label));

        // which is the tapped row's index, so the flag is written at the same position as its day
        // label.
        builder.setMultiChoiceItems(AlarmActivity.longDayNames, this.selectedDays, (dialog, which, isChecked) -> AlarmRepeatDialog.this.selectedDays[which] = isChecked);

        builder.setPositiveButton(R.string.action_ok_label, (alarmRepeatDialog, i) -> confirm(alarmRepeatDialog, i));
        builder.setNegativeButton(R.string.action_cancel_label, (alarmRepeatDialog, i) -> cancelDialog(alarmRepeatDialog, i));

        return builder.create();
    }

    public interface Callback {
        void onDaysSelected(boolean[] days);
    }
}
