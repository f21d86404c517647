/*
 * Records one answer to a WAV file, then has the platform speech recognizer transcribe that file.
 * setSource chooses the file, and startRecord writes a 44-byte placeholder before starting the
 * microphone. A background thread then copies PCM to the file and posts volume levels until
 * stopRecord clears the flag. The thread then patches the header and posts recognize to the main
 * thread. recognize opens the file and passes it to a SpeechRecognizer. finish tears everything
 * down and reports to the callback, always on the main looper.
 */
package app.client.main.speech.evaluate;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import app.school.question.page.FileUtils;

/**
 * 跟读录音与识别：录音写入 wav 文件，录完交给系统语音识别，识别文本由调用方评分
 */
public class ScoreManager {
    /**
     * 录音根目录，相对应用的外部文件目录
     */
    public static final String BASE_PATH = "record/";

    /**
     * At 16-bit mono this comes to 32000 bytes per second of audio.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * The length of a standard PCM WAV header; PCM data starts at this offset.
     */
    private static final int HEADER_SIZE = 44;

    private Context context;
    private File file;
    private RecognizeCallback recognizeCallback;
    /**
     * Every RecognizeCallback call is posted through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRecord audioRecord;
    /**
     * Written by stopRecord on the caller's thread and read by the recording thread's loop, so
     * volatile makes the change visible there.
     */
    private volatile boolean recording;
    private SpeechRecognizer recognizer;
    private ParcelFileDescriptor audioSource;

    public ScoreManager(Context context) {
        this.context = context;
    }

    /**
     * dir 以 BASE_PATH 开头，如 BASE_PATH + "7/1/" 与 "0.wav"
     */
    public void setSource(String dir, String fileName) {
        // The external files directory can be null when storage is unavailable, so the app's
        // internal files directory is used instead. For example, dir BASE_PATH + "7/1/" and name
        // "0.wav" give root/record/7/1/0.wav.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        file = new File(new File(root, dir), fileName);
    }

    public void setRecognizeCallback(RecognizeCallback recognizeCallback) {
        this.recognizeCallback = recognizeCallback;
    }

    public void startRecord() {
        // The call is ignored while a recording is running or before setSource has chosen a file.
        if (recording || file == null) {
            return;
        }
        // The floor is SAMPLE_RATE / 5 = 3200 bytes, which is 100 ms at 32000 bytes per second. It
        // also keeps the size positive if getMinBufferSize returns a negative error code.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        RandomAccessFile out;
        try {
            file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rw");
            // Truncates any earlier recording, then writes 44 zero bytes so that PCM is appended
            // after the space reserved for the header.
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recorder is released and ERROR_AUDIO is posted. finish therefore
            // sends onError and then onResult(""), and the recording flag stays false.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            String reason = e.getMessage();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(null, SpeechRecognizer.ERROR_AUDIO, reason);
                }
            });
            return;
        }
        // The flag is set only after the microphone has started, so a failed start leaves the
        // manager ready to try again.
        recording = true;
        if (recognizeCallback != null) {
            recognizeCallback.onRecordStart();
        }
        // Local copy, because stopRecord nulls the field while this thread still needs the
        // recorder.
        AudioRecord record = audioRecord;
        new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                int dataSize = 0;
                try {
                    // Ends when stopRecord clears the flag or read returns a negative error code.
                    while (recording) {
                        int len = record.read(buffer, 0, buffer.length);
                        if (len < 0) {
                            break;
                        }
                        out.write(buffer, 0, len);
                        // Counts only PCM bytes; it feeds the header and the empty-recording check
                        // in recognize.
                        dataSize += len;
                        postVolume(buffer, len);
                    }
                    record.stop();
                    // 补写 wav 头
                    out.seek(0);
                    // For example, one second of audio gives dataSize 32000, and the header then
                    // records a RIFF size of 32036.
                    out.write(wavHeader(dataSize));
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                record.release();
                // An effectively final copy, so the Runnable can capture the count.
                int size = dataSize;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recognize(size);
                    }
                });
            }
        }.start();
    }

    /**
     * Does not stop at once: the thread finishes its current read, finalizes the file and only
     * then starts recognition.
     */
    public void stopRecord() {
        recording = false;
        audioRecord = null;
    }

    /**
     * 音量：峰值分贝的五分之一（60 分贝为 12）
     */
    private void postVolume(byte[] buffer, int len) {
        int peak = 0;
        // Builds little-endian 16-bit samples: the low byte is masked to unsigned, and the high
        // byte keeps its sign through the shift. A trailing odd byte is ignored.
        for (int i = 0; i + 1 < len; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
        }
        // Peak 1000 gives 20 × log10(1000) = 60, so the volume is 60 / 5 = 12. The full-scale peak
        // 32767 gives about 90.3, which truncates to 90 and yields 18. Peaks of 0 or 1 give 0.
        int volume = peak > 1 ? (int) (20 * Math.log10(peak)) / 5 : 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recognizeCallback != null) {
                    recognizeCallback.onVolumeChanged(volume);
                }
            }
        });
    }

    /**
     * Fills the standard 44-byte PCM header: RIFF size is dataSize + 36, the fmt chunk length is
     * 16, then format, channels, rate, byte rate, block align and bits. Bytes left at zero are the
     * high bytes of these little-endian fields.
     */
    private byte[] wavHeader(int dataSize) {
        byte[] header = new byte[HEADER_SIZE];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        System.arraycopy(FileUtils.encodeIntLE(dataSize + HEADER_SIZE - 8), 0, header, 4, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        System.arraycopy(FileUtils.encodeIntLE(16), 0, header, 16, 4);
        header[20] = 1; // PCM
        header[22] = 1; // 单声道
        System.arraycopy(FileUtils.encodeIntLE(SAMPLE_RATE), 0, header, 24, 4);
        System.arraycopy(FileUtils.encodeIntLE(SAMPLE_RATE * 2), 0, header, 28, 4);
        // Block align: 2 bytes per mono 16-bit frame.
        header[32] = 2;
        // Bits per sample.
        header[34] = 16;
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        System.arraycopy(FileUtils.encodeIntLE(dataSize), 0, header, 40, 4);
        return header;
    }

    /**
     * 把录好的 pcm 交给系统识别
     */
    private void recognize(int dataSize) {
        // An empty recording skips the recognizer and goes straight to onNoMatch("no audio")
        // followed by onResult("").
        if (dataSize <= 0) {
            finish(null, SpeechRecognizer.ERROR_SPEECH_TIMEOUT, "no audio");
            return;
        }
        try {
            // The descriptor is kept in a field so that finish can close it whatever way
            // recognition ends.
            audioSource = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // 跳过 wav 头，从 pcm 数据开始读
            new FileInputStream(audioSource.getFileDescriptor()).getChannel().position(HEADER_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
            finish(null, SpeechRecognizer.ERROR_AUDIO, e.getMessage());
            return;
        }
        // The audio-source extras make the recognizer read the file instead of the microphone; the
        // channel count, encoding and rate match what startRecord recorded.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // 答案为英文
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        // Partial hypotheses are forwarded through onPartialResult while recognition runs.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, audioSource);
        intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1);
        intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, SAMPLE_RATE);
        // A new recognizer is created for every recording, and finish destroys it.
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // ERROR_NO_MATCH and ERROR_SPEECH_TIMEOUT become onNoMatch, ERROR_CLIENT becomes
                // onCancel, and any other code becomes onError("error " + code).
                finish(null, error, "error " + error);
            }

            @Override
            public void onResults(Bundle results) {
                // Passes the first hypothesis, or falls through to the no-match path when the list
                // is missing or empty.
                finish(firstResult(results), SpeechRecognizer.ERROR_NO_MATCH, "no result");
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                String partial = firstResult(partialResults);
                if (partial != null && recognizeCallback != null) {
                    recognizeCallback.onPartialResult(partial);
                }
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        recognizer.startListening(intent);
    }

    /**
     * Returns the first entry of the recognition list, or null when the bundle or the list is
     * missing or empty.
     */
    private String firstResult(Bundle results) {
        ArrayList<String> list = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 每次录音只结束一次：没有识别文本时先报原因，再以空文本回调 onResult（未说）
     */
    private void finish(String result, int error, String reason) {
        // Cleanup runs before the callback check, so the recognizer and descriptor are released
        // even when no callback is set.
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        if (audioSource != null) {
            try {
                audioSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioSource = null;
        }
        if (recognizeCallback == null) {
            return;
        }
        // For example, a network error leads to onError("error …") and then onResult(""). onResult
        // therefore always ends a recording, with "" meaning no recognized text.
        if (result == null) {
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                recognizeCallback.onNoMatch(reason);
            } else if (error == SpeechRecognizer.ERROR_CLIENT) {
                recognizeCallback.onCancel();
            } else {
                recognizeCallback.onError(reason);
            }
            result = "";
        }
        recognizeCallback.onResult(result);
    }

    public interface RecognizeCallback {
        void onRecordStart();

        void onNoMatch(String reason);

        void onResult(String result);

        void onError(String errorMsg);

        void onCancel();

        void onVolumeChanged(int volume);

        void onPartialResult(String partialResult);
    }
}
