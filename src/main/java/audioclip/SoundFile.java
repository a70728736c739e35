/*
 * create picks the first audio track, and read copies its samples into the parallel frames and
 * frameTimesUs lists before filling gains. For WAV it splits the PCM into 10 ms frames; for other
 * formats it runs a decoder. msToFrame and frameToMs scale linearly between the duration and the
 * frame count. writeClip clamps the asked range and then writes the clip as WAV, as raw frames, or
 * through the muxer.
 */
package audioclip;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.MediaDataSource;
import clipwriter.ClipWriter;
import util.AppConfig;

/**
 * A track read into frames for the audio cutter, through MediaExtractor. A frame is one
 * compressed sample of the track (an MP3 or AAC frame), or 10 ms of PCM for WAV. Each frame has a
 * gain (its loudest sample, 0 to 32767) for the waveform, found by decoding the track with
 * MediaCodec. A clip of frames is written in the track's own format: WAV as PCM with a new
 * header, MP3 as its frames one after the other, M4A through MediaMuxer.
 */
public class SoundFile {
    private static final String MIME_RAW = "audio/raw";
    private static final String MIME_MP3 = "audio/mpeg";
    private static final String MIME_AAC = "audio/mp4a-latm";

    private final MediaFormat format;
    private final String mime;
    private final int sampleRate;
    private final int channels;
    /**
     * Entry i of frames, frameTimesUs and gains all belong to frame i; frameAt's binary search
     * relies on the times rising with the index.
     */
    private final List<byte[]> frames = new ArrayList<>();
    private final List<Long> frameTimesUs = new ArrayList<>();
    private int[] gains;
    private int durationMs;

    private SoundFile(MediaFormat format) {
        this.format = format;
        this.mime = format.getString(MediaFormat.KEY_MIME);
        this.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        this.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    /** Formats the cutter can write: WAV and MP3, and M4A where MediaMuxer takes a descriptor. */
    public static boolean isSupported(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
        return ext.equals("wav") || ext.equals("mp3") || (ext.equals("m4a") && Build.VERSION.SDK_INT >= 26);
    }

    /** Reads and decodes the track; null when it can't be read. Runs off the main thread. */
    public static SoundFile create(Music music) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            MediaDataSource.setExtractorSource(extractor, music);
            // Only the first audio track is used; if it yields no samples the result is null, and
            // later tracks are not tried.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    SoundFile soundFile = new SoundFile(format);
                    soundFile.read(extractor);
                    return soundFile.frames.isEmpty() ? null : soundFile;
                }
            }
        } catch (Exception e) {
            AppConfig.logError("SoundFile", e);
        } finally {
            // Runs on every path, even after the return above, which is fine because read has
            // copied each sample into its own array.
            extractor.release();
        }
        return null;
    }

    private void read(MediaExtractor extractor) throws Exception {
        // Falls back to 1 MiB when the format gives no maximum, and 516 never goes below 64 KiB,
        // so a stated maximum of 4096 still gets a 65536-byte buffer.
        int bufferSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(bufferSize, 1 << 16));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int size;
        // readSampleData returns a negative size once the track has no more samples, which ends
        // the loop.
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            // The sample is copied out because the same buffer is cleared and refilled for the
            // next one.
            byte[] data = new byte[size];
            buffer.position(0);
            buffer.get(data, 0, size);
            if (isRaw()) {
                // WAV samples are joined into one stream and cut into even 10 ms frames
                // afterwards, so the extractor's sample boundaries do not matter.
                pcm.write(data, 0, size);
            } else {
                frames.add(data);
                frameTimesUs.add(extractor.getSampleTime());
            }
            buffer.clear();
            extractor.advance();
        }
        if (isRaw()) {
            splitPcm(pcm.toByteArray());
        } else {
            long lastUs = frameTimesUs.isEmpty() ? 0 : frameTimesUs.get(frameTimesUs.size() - 1);
            // Without a stated duration, the last sample's start time is used, which leaves out
            // that sample's own length.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : lastUs;
            durationMs = (int) (durationUs / 1000);
            gains = new int[frames.size()];
            decodeGains();
        }
    }

    private boolean isRaw() {
        return MIME_RAW.equals(mime);
    }

    /** 16-bit PCM in frames of 10 ms, each frame's gain its loudest sample. */
    private void splitPcm(byte[] pcm) {
        // At 44100 Hz stereo this is 441 * 2 * 2 = 1764 bytes. The max keeps a rate under 100 Hz
        // from giving a zero frame size.
        int frameBytes = Math.max(1, sampleRate / 100) * channels * 2;
        // Rounds up, so a tail shorter than 10 ms becomes a last, shorter frame; for example, 4000
        // bytes gives 3 frames, the last holding 472 bytes.
        int count = (pcm.length + frameBytes - 1) / frameBytes;
        gains = new int[count];
        for (int i = 0; i < count; i++) {
            int start = i * frameBytes;
            int end = Math.min(pcm.length, start + frameBytes);
            byte[] frame = new byte[end - start];
            System.arraycopy(pcm, start, frame, 0, frame.length);
            frames.add(frame);
            frameTimesUs.add(i * 10000L);
            gains[i] = peak(ByteBuffer.wrap(frame));
        }
        // Computed from the byte count in long arithmetic. For example, 176400 bytes at 44100 Hz
        // stereo gives 1000 ms.
        durationMs = (int) (pcm.length * 1000L / ((long) sampleRate * channels * 2));
    }

    private static int peak(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int max = 0;
        while (buffer.remaining() >= 2) {
            // The absolute value of -32768 is 32768, which is one past the gain range, so 570 caps
            // the result. An odd trailing byte is not read.
            max = Math.max(max, Math.abs((int) buffer.getShort()));
        }
        return Math.min(max, 32767);
    }

    /**
     * Feeds the frames to a decoder; the loudest sample of each decoded buffer is the gain of the
     * frame its time falls in.
     */
    private void decodeGains() throws Exception {
        MediaCodec codec = MediaCodec.createDecoderByType(mime);
        try {
            // There is no surface, so decoded PCM comes back in byte buffers that can be scanned.
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int next = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            // Each pass feeds at most one frame and drains at most one output buffer, with 10 ms
            // waits, until the decoder flags the end of stream on its output.
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer input = codec.getInputBuffer(in);
                        if (next < frames.size()) {
                            byte[] frame = frames.get(next);
                            input.clear();
                            input.put(frame);
                            codec.queueInputBuffer(in, 0, frame.length, frameTimesUs.get(next), 0);
                            next++;
                        } else {
                            // An empty buffer flagged as end of stream follows the last frame, so
                            // the decoder flushes what it holds and ends its output with the same
                            // flag.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                // Negative results, such as a timeout or a format change, are skipped and the loop
                // polls again.
                if (out >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(out);
                    // Position and limit narrow the buffer to the valid bytes, and slice hands
                    // peak a view starting at zero.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    int frame = frameAt(info.presentationTimeUs);
                    // Takes the max because one frame's time can be hit by several output buffers;
                    // a gain is never lowered.
                    gains[frame] = Math.max(gains[frame], peak(output.slice()));
                    codec.releaseOutputBuffer(out, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            codec.stop();
        } finally {
            codec.release();
        }
    }

    /**
     * Returns the last frame whose start time is at or before timeUs, or 0 for earlier times. For
     * times [0, 26000, 52000] and 30000: mid 1 sets low to 1, then mid 2 sets high to 1, so it
     * returns 1.
     */
    private int frameAt(long timeUs) {
        int low = 0;
        int high = frameTimesUs.size() - 1;
        while (low < high) {
            // Rounding mid up makes low = mid always move forward, so the loop ends.
            int mid = (low + high + 1) / 2;
            if (frameTimesUs.get(mid) <= timeUs) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int[] getFrameGains() {
        return gains;
    }

    /** The length in milliseconds. */
    public int getDuration() {
        return durationMs;
    }

    public int msToFrame(int ms) {
        if (durationMs <= 0) {
            return 0;
        }
        // For example, with 200000 ms and 7656 frames, 100000 ms maps to 3828. The result is
        // clamped to 0 through the frame count, and long keeps the product from overflowing.
        return (int) Math.min(frames.size(), Math.max(0, (long) ms * frames.size() / durationMs));
    }

    public int frameToMs(int frame) {
        // The inverse scaling: frame 3828 of 7656 in 200000 ms gives 100000.
        return frames.isEmpty() ? 0 : (int) ((long) frame * durationMs / frames.size());
    }

    /** For example "MP3, 44100 Hz, stereo". */
    public String getInfo() {
        String type = isRaw() ? "WAV" : MIME_MP3.equals(mime) ? "MP3" : MIME_AAC.equals(mime) ? "AAC" : mime;
        return type + ", " + sampleRate + " Hz, " + (channels == 1 ? "mono" : channels == 2 ? "stereo" : channels + " channels");
    }

    /** Where clips go on Android 11 and later: the shared audio collection of the media store. */
    public Uri getOutputUri() {
        return MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    }

    /**
     * Writes frameCount frames from startFrame to the writer's output, in the track's format.
     * Returns whether the clip was written; the writer is told either way.
     */
    public boolean writeClip(ClipWriter writer, int startFrame, int frameCount) {
        // Forces a valid start and at least one frame. With 100 frames, a start of 120 and a count
        // of 0 give start 99 and end 100.
        int start = Math.max(0, Math.min(startFrame, frames.size() - 1));
        int end = Math.min(frames.size(), start + Math.max(1, frameCount));
        boolean written = false;
        try (ParcelFileDescriptor descriptor = writer.open()) {
            if (MIME_AAC.equals(mime)) {
                writeMuxed(descriptor, start, end);
            } else {
                try (OutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
                    if (isRaw()) {
                        // The header states the data length up front, so the byte count is summed
                        // before anything is written.
                        int bytes = 0;
                        for (int i = start; i < end; i++) {
                            bytes += frames.get(i).length;
                        }
                        out.write(wavHeader(bytes));
                    }
                    for (int i = start; i < end; i++) {
                        out.write(frames.get(i));
                    }
                }
            }
            written = true;
        } catch (Exception e) {
            AppConfig.logError("SoundFile", e);
        }
        // Called after the descriptor is closed, with the outcome, whether writing succeeded or
        // threw.
        writer.onWritten(written);
        return written;
    }

    private void writeMuxed(ParcelFileDescriptor descriptor, int start, int end) throws Exception {
        // The constructor that takes a FileDescriptor exists only from API 26, which is why
        // isSupported allows M4A only there.
        MediaMuxer muxer = new MediaMuxer(descriptor.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int track = muxer.addTrack(format);
            muxer.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Times are shifted so the clip starts at zero.
            long firstUs = frameTimesUs.get(start);
            for (int i = start; i < end; i++) {
                byte[] frame = frames.get(i);
                info.set(0, frame.length, frameTimesUs.get(i) - firstUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                muxer.writeSampleData(track, ByteBuffer.wrap(frame), info);
            }
            muxer.stop();
        } finally {
            muxer.release();
        }
    }

    /** The 44-byte RIFF header of 16-bit PCM data of the given length. */
    private byte[] wavHeader(int dataBytes) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, so 1764 data bytes give 1800.
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        // Writes a 16-byte fmt chunk: format 1 (PCM), byte rate = rate * channels * 2 and block
        // align = channels * 2, which is 176400 and 4 for 44100 Hz stereo.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataBytes);
        return header.array();
    }
}
