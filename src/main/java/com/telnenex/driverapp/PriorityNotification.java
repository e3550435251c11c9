/*
 * Shows a full-screen HTML message that wakes the device and appears over the lock screen, and
 * raises media volume to its maximum. onCreate renders the static message in a WebView that allows
 * JavaScript, DOM storage and autoplaying media. onAttachedToWindow sets the wake and lock-screen
 * window flags. close has the View-parameter signature used by layout click handlers and ends the
 * activity.
 */
package com.telnenex.driverapp;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PriorityNotification extends Activity {

    /**
     * Read only once, in onCreate, so a value set before the activity is created is what appears;
     * later changes don't reach an open screen.
     */
    public static String message="Happy Driving, Have a great day";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priority_notification);
        WebView wv = findViewById(R.id.webview);
        WebSettings settings = wv.getSettings();
        settings.setDefaultFixedFontSize(14);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // Loads the string as HTML content rather than as a URL.
        wv.loadDataWithBaseURL("",message, "text/html", "UTF-8", "");
        // The autoplay setting exists only from API 17 on, hence the version check.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        // Flags of 0 set the music stream to its maximum without showing the volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    @Override
    public void onAttachedToWindow() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD+
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED+
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }


    public void close(View view){
        finish();
    }
}
