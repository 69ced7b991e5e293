/*
 * Answers the audio-becoming-noisy broadcast by starting RadioService with the action
 * "action_stop"; the stopping itself is left to the service, and broadcasts with any other action
 * are ignored.
 */
package com.welsavo.online.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.welsavo.online.mobile.android.service.RadioService;

/**
 * Stops the radio when the audio output becomes noisy (headphones unplugged).
 */
public class AudioNoisyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            context.startService(new Intent(context, RadioService.class).setAction("action_stop"));
        }
    }
}
