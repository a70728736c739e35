package c6;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;

/**
 * Captures what the player sends to the speaker through android.media.audiofx.Visualizer and
 * hands it to its listeners. The capture runs while there is a listener and music plays; it
 * reads the output mix (session 0), so it follows track changes without being attached again.
 * Needs the RECORD_AUDIO permission; without it the capture stays off.
 */
public class VisualizerManager implements Visualizer.OnDataCaptureListener {
    /**
     * Bytes per frame: 256 gives 256 waveform samples and 128 spectrum bins.
     */
    private static final int CAPTURE_SIZE = 256;
    private static VisualizerManager instance;

    /**
     * Told when the capture starts or stops, and given each new frame.
     */
    public interface Listener {
        /**
         * The capture started (true) or stopped (false).
         */
        void setCapturing(boolean capturing);

        /**
         * A new frame: fftData holds the spectrum magnitudes from low to high frequency and
         * waveformData the samples, both scaled to 0..1 (waveform -1..1).
         */
        void updateData(float[] fftData, float[] waveformData);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private Visualizer visualizer;
    /**
     * Empty until the first waveform frame, so early spectrum frames come with an empty waveform.
     */
    private float[] waveform = new float[0];

    public static VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // A listener added twice is still told only once per frame.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        update();
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
        update();
    }

    /**
     * Starts or stops the capture after a change of the listeners, the play state or the
     * permission.
     */
    public void update() {
        boolean run = !listeners.isEmpty() && AudioController.getInstance().isPlaying();
        // Already in the wanted state: listeners are not told again.
        if (run == (visualizer != null)) {
            return;
        }
        if (run) {
            try {
                visualizer = new Visualizer(0);
                visualizer.setCaptureSize(CAPTURE_SIZE);
                // Half the highest rate; both the waveform and the spectrum are captured.
                visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, true);
                visualizer.setEnabled(true);
            } catch (RuntimeException e) {
                // no permission, or the device offers no visualizer
                release();
                // Listeners were never told of a start, so they keep seeing it stopped.
                return;
            }
        } else {
            release();
        }
        // A copy, so a listener may remove itself while being told.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.setCapturing(run);
        }
    }

    private void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer v, byte[] data, int samplingRate) {
        // 8-bit unsigned samples, 128 is silence
        float[] samples = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            // Byte 0 gives -1 and byte 255 gives 127 / 128, about 0.99.
            samples[i] = ((data[i] & 0xFF) - 128) / 128f;
        }
        waveform = samples;
    }

    @Override
    public void onFftDataCapture(Visualizer v, byte[] data, int samplingRate) {
        // data[0] and data[1] are the real parts at 0 Hz and half the rate, then (re, im) pairs;
        // magnitudes go on a log scale so quiet bands still show.
        int bins = data.length / 2;
        float[] levels = new float[bins];
        // Bin 0 is the 0 Hz part alone; data[1] is not used.
        levels[0] = Math.abs(data[0]);
        for (int k = 1; k < bins; k++) {
            // Signed bytes give up to about hypot(128, 128) = 181.
            levels[k] = (float) Math.hypot(data[2 * k], data[2 * k + 1]);
        }
        for (int k = 0; k < bins; k++) {
            // 128 maps to 1; 181 gives about 1.07 and is capped at 1.
            levels[k] = Math.min(1f, (float) (Math.log10(1 + levels[k]) / Math.log10(129)));
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            // A new levels array each frame, while the waveform may repeat between frames.
            listener.updateData(levels, waveform);
        }
    }
}
