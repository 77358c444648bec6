/*
 * Plays short feedback sounds and vibrations through the application context's audio and vibrator
 * services. Each BeepType maps to a tone and length, except NOTIFICATION, which plays the default
 * notification ringtone. Tones and vibrations are throttled separately using the last start time
 * and duration, state that the synchronized beep overloads guard. A request arriving before the
 * previous one plus a 50 ms gap has run is dropped. With full set, the music stream volume is
 * raised for the call and restored afterward.
 */
package com.belsaro.mdc.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.belsaro.android.lib.log.Logger;

public class BeepUtil {

    public enum BeepType {
        OK,
        ERROR,
        NOTIFICATION,
        ALERT,
        BEEP
    }



    /**
     * Gap in milliseconds added after the previous tone or vibration before another may start.
     */
    private static final int STATIC_DELAY = 50;

    private Context mContext;
    private Vibrator mVibrator;

    private int mLastBeepDuration = 0;
    private long mLastBeep = 0;

    private int mLastVibrateDuration = 0;
    private long mLastVibrate = 0;
    private AudioManager mAm;


    public BeepUtil(Context context) {
        mContext = context.getApplicationContext();
        mAm = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }


    public void beep(final BeepType type) {
        beep(type, 0);
    }

    public synchronized void beep(final BeepType type, final int duration) {
        beep(type, duration, false);
    }

    public synchronized void beep(final BeepType type, final int duration, boolean full) {
        int volume = -1;
        try {
            if (full) {
                volume = mAm.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The saved volume is restored in the finally block. volume stays -1 until it has
                // been read, so nothing is restored if reading it failed.
                mAm.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
            }

            if (type == BeepType.NOTIFICATION) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(mContext, notification);
                r.play();
            } else {
                int toneType = 0;
                int duration_beep = 0;

                switch (type) {
                    case OK:
                        toneType = ToneGenerator.TONE_PROP_ACK;
                        duration_beep = 200;
                        break;

                    case ERROR:
                        toneType = ToneGenerator.TONE_PROP_NACK;
                        duration_beep = 500;
                        break;

                    case ALERT:
                        toneType = 92;
                        duration_beep = 200;
                        break;

                    case BEEP:
                        toneType = 92;
                        duration_beep = 500;
                        break;

                    default:
                        toneType = 0;
                        duration_beep = 0;
                        break;

                }


                long now = System.currentTimeMillis();
                // A tone starts only once the previous one plus STATIC_DELAY has elapsed. After a
                // 200 ms OK at t=0, a request at t=240 is dropped (240 > 250 is false), while one
                // at t=260 plays.
                if (now - mLastBeep > mLastBeepDuration + STATIC_DELAY) {
                    mLastBeepDuration = duration_beep;
                    mLastBeep = now;
                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                    toneG.startTone(toneType, duration_beep);

                    // Each tone gets its own ToneGenerator, which is released on the main thread
                    // 25 ms after the tone should end so playback is not cut short.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> toneG.release(), duration_beep + 25);
                }

                // Vibration is throttled independently of the tone and is only requested when the
                // caller passes a positive duration. NOTIFICATION never vibrates.
                if (duration > 0 && (now - mLastVibrate > mLastVibrateDuration + STATIC_DELAY)) {
                    mLastVibrateDuration = duration;
                    mLastVibrate = now;
                    vibrate(duration);
                }
            }

        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (full && volume >= 0) {
                try {
                    mAm.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
    }


    public void vibrate(int duration) {
        if (duration > 0) {
            try {
                mVibrator.vibrate(duration);
            } catch (Exception e) {}
        }
    }
}
