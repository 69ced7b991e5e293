/*
 * Dialog fragment that wraps the platform TimePickerDialog, preset from setHour and setMinute,
 * with a 24-hour display when the device setting asks for one. The chosen time goes straight to
 * the Callback, which is a TimePickerDialog.OnTimeSetListener. The added negative button only
 * cancels.
 */
package com.welsavo.online.mobile.android.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import com.welsavo.online.R;

public class AlarmTimeDialog extends DialogFragment {

    private Callback listener;
    /**
     * hour and minute default to 0, so without setHour and setMinute the picker opens at 00:00.
     */
    private int hour;
    private int minute;

    private static void cancelDialog(DialogInterface alarmTimeDialog, int i) {
        alarmTimeDialog.cancel();
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePickerDialog timePicker = new TimePickerDialog(getActivity(), this.listener, this.hour, this.minute, DateFormat.is24HourFormat(getActivity()));
        timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel_label), (alarmTimeDialog, i) -> cancelDialog(alarmTimeDialog, i));

        return timePicker;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public interface Callback extends TimePickerDialog.OnTimeSetListener {
    }
}
