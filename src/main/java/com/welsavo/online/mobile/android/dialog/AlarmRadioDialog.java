/*
 * Dialog fragment that lists the application's stations through a RadioAdapter and passes the
 * tapped station to a RadioSelectListener; Cancel just closes it. setListener must be called
 * before a station is tapped, because onRadioChosen calls the listener without a null check.
 */
package com.welsavo.online.mobile.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.MainApplication;
import com.welsavo.online.mobile.android.adapter.RadioAdapter;
import com.welsavo.online.mobile.android.model.Station;

public class AlarmRadioDialog extends DialogFragment {

    private RadioSelectListener listener;

    private static void cancelDialog(DialogInterface alarmRadioDialog, int i) {
        alarmRadioDialog.cancel();
    }

    private void onRadioChosen(RadioAdapter adapter, DialogInterface alarmRadioDialog, int i) {
        // i is the row position reported by the AlertDialog, so it indexes the same adapter that
        // built that row.
        listener.onRadioSelected(adapter.getItem(i));
    }

    public void setListener(RadioSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_radio_label));

        // The station list comes from MainApplication. The activity's application object must be
        // that class, or the cast throws ClassCastException.
        final RadioAdapter adapter = new RadioAdapter(getActivity(), R.id.all_radios_recycler_view, R.layout.a_radio_list_item,
                ((MainApplication) getActivity().getApplication()).getRadios(), true);
        builder.setAdapter(adapter, (alarmRadioDialog, i) -> onRadioChosen(adapter, alarmRadioDialog, i));

        builder.setNegativeButton(R.string.action_cancel_label, (alarmRadioDialog, i) -> cancelDialog(alarmRadioDialog, i));

        return builder.create();
    }

    public interface RadioSelectListener {
        void onRadioSelected(Station radio);
    }
}
