/*
 * Toggles playback of one audio Uri. A tap with no player creates a MediaPlayer, prepares it
 * asynchronously and starts it once prepared. A tap while a player exists, playback completion, or
 * a load error all go through stop, which releases the player and restores the play icon.
 */
package com.example.mywhaleai.school.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.example.mywhaleai.R;

import java.io.IOException;

/**
 * 音频播放按钮：点击播放 setAudioSource 给的音频，再点停止
 */
public class AudioPlayerView extends ImageView implements View.OnClickListener {
    private Uri audioSource;
    /**
     * Non-null while preparing or playing; this is the only playing state the view keeps.
     */
    private MediaPlayer mediaPlayer;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.iv_play);
        setOnClickListener(this);
    }

    public void setAudioSource(Uri uri) {
        //换了音频，停掉之前的
        if (!uri.equals(audioSource)) {
            stop();
        }
        audioSource = uri;
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer != null) {
            stop();
            return;
        }
        if (audioSource == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getContext(), audioSource);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            mediaPlayer.prepareAsync();
            // The stop icon appears before preparation finishes, so a tap during loading also
            // cancels.
            setImageResource(R.drawable.iv_stop);
        } catch (IOException e) {
            e.printStackTrace();
            stop();
        }
    }

    /**
     * Public, so callers can stop playback; with no player it only resets the icon.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setImageResource(R.drawable.iv_play);
    }
}
