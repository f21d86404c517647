/*
 * Holds one shared TextToSpeech engine in static fields: init replaces any earlier engine, and its
 * callback records readiness and sets Chinese. speak, stop and isSpeaking act on the engine once
 * it exists and do nothing before init.
 */
package core.common.base.module.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报，基于系统 TextToSpeech
 */
public class SpeechHelper {
    private static TextToSpeech tts;
    private static boolean ready;

    /**
     * 创建语音引擎，已有的先释放
     */
    public static void init(Context context) {
        if (tts != null) {
            tts.shutdown();
        }
        // Reset before the new engine exists, so prepare does nothing until the new callback
        // reports success.
        ready = false;
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
            ready = status == TextToSpeech.SUCCESS;
            // Calling prepare from the callback applies the language as soon as the engine is
            // ready.
            prepare();
        });
    }

    /**
     * 设置中文播报；引擎还没就绪时，就绪后再设置
     */
    public static void prepare() {
        if (tts != null && ready) {
            tts.setLanguage(Locale.CHINESE);
        }
    }

    public static boolean isSpeaking() {
        return tts != null && tts.isSpeaking();
    }

    public static void stop() {
        if (tts != null) {
            tts.stop();
        }
    }

    /**
     * 播报 text，key 作为这次播报的标识
     */
    public static void speak(String key, String text) {
        if (tts != null) {
            // QUEUE_FLUSH drops anything still being spoken, so each call interrupts the one
            // before.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, key);
        }
    }
}
