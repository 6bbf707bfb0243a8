/*
 * Watches changes to system settings and logs an analytics event whenever the media stream volume
 * crosses zero. start registers a single observer on the main thread and replaces any earlier one.
 * onChange then compares each new volume with the last one seen.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Watches the media volume: when the player mutes or unmutes it, "ri_volume_muted" or
 * "ri_volume_unmuted" is logged with the volume.
 */
public class VolumeObserver extends ContentObserver {

    public static VolumeObserver instance;
    public int lastVolume;

    public VolumeObserver(Handler handler) {
        super(handler);
        // The volume at creation is the baseline, so the first change is compared with it instead
        // of with zero.
        lastVolume = getVolume();
    }

    public static void start() {
        Context context = (Context) ExtensionManager.hostActivity;
        if (instance != null) {
            context.getContentResolver().unregisterContentObserver(instance);
        }
        instance = new VolumeObserver(new Handler(Looper.getMainLooper()));
        // Descendant URIs are included, so any change to a system setting calls onChange, not only
        // volume changes.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, instance);
    }

    public static int getVolume() {
        AudioManager audioManager = (AudioManager) ((Context) ExtensionManager.hostActivity).getSystemService(Context.AUDIO_SERVICE);
        // Reads only the media stream, and gives 0 when there is no AudioManager.
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onChange(boolean selfChange) {
        int volume = getVolume();
        // Only a crossing of zero is logged: 5 to 3 logs nothing, 3 to 0 logs ri_volume_muted, and
        // 0 to 4 logs ri_volume_unmuted with volume 4.
        if ((volume == 0) != (lastVolume == 0)) {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("volume", "" + volume);
            AnalyticsManager.logEvent(volume == 0 ? "ri_volume_muted" : "ri_volume_unmuted", params, false);
        }
        lastVolume = volume;
    }
}
