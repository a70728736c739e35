/*
 * Shows one SeekBar row per equalizer band. Each row reads its band's level from the preset in
 * EffectManager's equalizer state and forwards seek events to a single outside listener.
 * setBandCount sets the number of rows. setControlsEnabled toggles all rows through an
 * "updateState" payload, and resetAnimation rearms an animated progress change for every row
 * through an "updateAnimation" payload. Each row tags its SeekBar with its band index, so the
 * shared listener can tell the bands apart.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import java.util.Arrays;
import java.util.List;

import equalizer.EffectManager;
import audio.EqualizerUtil;
import math.MathUtil;
import theme.ThemeManager;

public class EqualizerAdapter extends RecyclerView.Adapter {

    private final BaseActivity activity;
    private LayoutInflater inflater;
    private SeekBar.OnSeekChangeListener listener;
    /**
     * Five rows until setBandCount is called.
     */
    private int size = 5;
    /**
     * One flag per band position, so bind only handles positions 0 to 9. A set flag makes the next
     * bind animate the progress change, and the flag is then cleared.
     */
    private final boolean[] changeWithAnim = new boolean[10];
    /**
     * Read by every row in updateEnabled. It starts false, so rows stay disabled until
     * setControlsEnabled(true) is called.
     */
    private boolean enabled;

    public EqualizerAdapter(BaseActivity activity) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        Arrays.fill(changeWithAnim, true);
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public void setBandCount(int size) {
        this.size = size;
        // Full refresh, because the number of rows changes.
        notifyDataSetChanged();
    }

    public void setControlsEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setOnBandChangeListener(SeekBar.OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void resetAnimation() {
        Arrays.fill(changeWithAnim, true);
        // All flags are set before the rebind, so each row animates to its current band value.
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BandHolder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BandHolder(inflater.inflate(R.layout.item_equalizer_seekbar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Only the first payload decides. "updateAnimation" and any unknown payload rebind fully,
        // while "updateState" only refreshes the enabled flags.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if ("updateAnimation".equals(payload)) {
                onBindViewHolder(holder, position);
                return;
            } else if ("updateState".equals(payload)) {
                ((BandHolder) holder).updateEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    private class BandHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekChangeListener {
        private SeekBar seekBar;
        private TextView titleText;
        private TextView valueText;

        public BandHolder(@NonNull final View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_item_seek);
            titleText = itemView.findViewById(R.id.equalizer_item_text);
            valueText = itemView.findViewById(R.id.equalizer_item_value);
            seekBar.setOnSeekBarChangeListener(this);
            // The theme is applied to each row once, when it is created, against the owning
            // activity.
            ThemeManager.getInstance().applyTheme(itemView, activity);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (null != listener) {
                listener.onStopTrackingTouch(seekBar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (null != listener) {
                listener.onProgressChanged(seekBar, progress, fromUser);
            }
            // The value label maps progress onto the range -15 to 15. Example: progress 75 of max
            // 100 gives p = 0.75, which MathUtil.interpolate places in that range. The label is
            // updated after the outside listener has been told.
            float p = (float) progress / seekBar.getMax();
            valueText.setText(String.valueOf(MathUtil.interpolate(-15, 15, p)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (null != listener) {
                listener.onStartTrackingTouch(seekBar);
            }
        }

        public void updateEnabled() {
            seekBar.setEnabled(enabled);
            titleText.setEnabled(enabled);
        }

        public void bind() {
            int position = getAdapterPosition();
            // EqualizerUtil.toFraction turns the band value into a fraction, which is scaled to
            // the SeekBar range and truncated to int. The adapter position serves as the band
            // index, the flag index and the tag.
            int progress = (int) (EqualizerUtil.toFraction(EffectManager.getInstance().getEqualizerState().getPreset().getBandValue(position)) * seekBar.getMax());
            // The first bind after construction or after resetAnimation animates; later binds set
            // the progress directly.
            if (changeWithAnim[position]) {
                seekBar.setProgress(progress, true);
                changeWithAnim[position] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // The tag tells the shared listener which band this SeekBar belongs to.
            seekBar.setTag(R.id.seek_bar_index, position);
            titleText.setText(EqualizerUtil.getBandLabel(position));
            updateEnabled();
        }
    }
}
