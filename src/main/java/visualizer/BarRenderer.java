/*
 * Draws a segmented bar spectrum with a falling peak marker above each bar and a faded reflection
 * below. updateBounds works out how many columns fit the view rectangle and divides it into peak,
 * bar and reflection areas. updateData turns spectrum values into per-column segment counts and
 * peak positions, and onDraw paints those arrays with one gradient paint. Each cached array is
 * recreated whenever barCount changes, so updateBounds has to run before updateData gives usable
 * output. While capturing is off, refreshTask feeds zeros every 120 ms until every peak has come
 * to rest.
 */
package visualizer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.prisario.music.model.visualizer.VisualizerView;

import util.DensityUtils;

/**
 * 柱状频谱渲染器。
 */
public class BarRenderer implements Renderer {
    /** 当前绘制区域能容纳的柱子数量。 */
    private int barCount;
    /** 单个柱子的宽度像素值。 */
    private int barWidth;
    /** 单个色块的高度像素值。 */
    private int segmentHeight;
    /** 柱子之间的间距像素值。 */
    private int barGap;

    private final float spacing = 6;
    /** 色块之间的间距像素值。 */
    private int segmentGap;

    /**
     * Peak, bar and reflection areas, all set in updateBounds; y grows downward, so a larger value
     * sits lower on screen.
     */
    private RectF peakBounds;
    private RectF barBounds;
    private RectF reflectionBounds;
    /**
     * Shared paint; updateBounds gives it the gradient shader and onDraw changes its alpha for
     * each layer.
     */
    private Paint paint;
    /** 平滑后的频谱柱状高度。 */
    private float[] absoluteOverlayHeight;

    /** 色块及峰值的绘制尺寸。 */
    private int blockHeight;
    private int peakHeight;
    private int peakSpacing;
    private float peakMargin;
    private float gapSize;

    /**
     * Segment count per column in the bar area, written by updateData and read by onDraw.
     */
    private int[] absoluteOverlayLevels;
    /** 反射区域每列的色块数量。 */
    private int[] reflectionLevels;
    /** 每列频谱当前的峰值位置。 */
    private int[] peakPositions;
    /** 峰值连续下落的帧数。 */
    private int[] holdCounts;

    /**
     * Scratch rectangle reused for every rounded rect in onDraw, so a frame allocates no
     * rectangles.
     */
    private final RectF tempRect = new RectF();

    /**
     * One-element zero array fed to updateData so every column maps to level 0 and the
     * peaks fall.
     */
    private final float[] emptyData = new float[1];
    /**
     * Posts and cancels refreshTask and is invalidated after each falling step.
     */
    private VisualizerView view;

    /** 频谱后台刷新任务，峰值未全部落到底部前持续刷新。 */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Keeps reposting itself every 120 ms while any peak is still above the peak
            // area's bottom; once all have reached it, the loop ends.
            int[] positions = BarRenderer.this.peakPositions;
            if (positions != null) {
                for (int i = 0; i < positions.length; i++) {
                    // With zero input the lowest allowed peak is barBounds.bottom minus one
                    // segment minus peakSpacing, which equals peakBounds.bottom because peakMargin
                    // equals segmentHeight; a resting peak therefore ends the loop.
                    if (positions[i] < (int) BarRenderer.this.peakBounds.bottom) {
                        BarRenderer.this.updateData(BarRenderer.this.emptyData, BarRenderer.this.emptyData);
                        BarRenderer.this.view.postInvalidate();
                        BarRenderer.this.view.postDelayed(BarRenderer.this.refreshTask, 120L);
                        return;
                    }
                }
            }
        }
    };

    /** 创建新的 BarRenderer 实例。 */
    public BarRenderer(VisualizerView visualizerView) {
        // Every size is fixed once here in pixels from dp values, and updateBounds and onDraw
        // depend on these ratios.
        this.view = visualizerView;
        this.barGap = DensityUtils.dp2px(this.view.getContext(), 2.0f);
        this.segmentGap = DensityUtils.dp2px(this.view.getContext(), 2.0f);
        this.barWidth = DensityUtils.dp2px(this.view.getContext(), 16.0f);
        this.segmentHeight = DensityUtils.dp2px(this.view.getContext(), 6.0f);
        this.blockHeight = this.segmentHeight;
        // The peak marker is as thick as a segment gap, and it sits two of those above the top of
        // its bar.
        this.peakHeight = this.segmentGap;
        this.peakSpacing = this.peakHeight * 2;
        this.peakMargin = this.blockHeight;
        this.gapSize = this.barGap;
        this.peakBounds = new RectF();
        this.barBounds = new RectF();
        this.reflectionBounds = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStrokeWidth((float) this.barWidth);
    }

    /** 切换频谱后台刷新任务的运行状态。 */
    @Override
    public void setCapturing(boolean capturing) {
        // Live capture drives updates itself, so the fall loop is cancelled; stopping capture
        // starts it after 120 ms.
        if (capturing) {
            this.view.removeCallbacks(this.refreshTask);
        } else {
            this.view.postDelayed(this.refreshTask, 120L);
        }
    }

    /** 根据频谱显示范围更新柱状绘制边界和渐变色。 */
    @Override
    public void updateBounds(Rect rect) {
        // Shader coordinates are absolute, so the horizontal gradient is rebuilt to span the new
        // rectangle.
        this.paint.setShader(new LinearGradient((float) rect.left, 0.0f, (float) rect.right, 0.0f, new int[]{-389361, -664547, -15701938}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        // Scaling by 10, truncating and dividing as ints floors the ratio; e.g. width 1000, barGap
        // 4, barWidth 32 gives 1004/36 = 27.89, then 278, then 27 columns.
        this.barCount = (int) ((float) (rect.width() + this.barGap) / (this.barGap + this.barWidth) * 10.0f) / 10;
        // The split line sits 75% down; bars end half a block above it and the reflection starts
        // half a block below it.
        float height = ((float) rect.top) + (((float) rect.height()) * 0.75f);
        // Centres the columns; in the example above (1000 - 27*32 - 26*4) / 2 = 16 px of left
        // offset.
        float width = ((float) rect.left) + ((rect.width() - this.barWidth * this.barCount - (this.barCount - 1) * this.barGap) / 2.0f);
        this.reflectionBounds.set(width, this.blockHeight / 2.0f + height, (float) rect.right, (float) rect.bottom);
        this.peakBounds.set(width, (float) rect.top, (float) rect.right, height - this.blockHeight / 2.0f - this.peakSpacing - this.peakMargin);
        this.barBounds.set(width, (float) (rect.top + this.peakHeight + this.peakSpacing), (float) rect.right, height - this.blockHeight / 2.0f);
        // Feeding zeros resizes every array to the new barCount and snaps each peak onto its bar.
        updateData(this.emptyData, this.emptyData);
    }

    /** 根据最新频谱数据更新每根柱子的位置、段数和峰值状态。 */
    @Override
    public void updateData(float[] fftData, float[] waveformData) {
        int gap;
        float temp;
        // Returns the reused smoothed array, one value per column.
        fftData = getLevels(fftData);
        int[] peaks = getPeakPositions();
        int[] aVoices = getAbsoluteOverlayLevels();
        int[] reflection = getReflectionLevels();
        int[] holdCounts = getHoldCounts();
        for (int i = 0; i < this.barCount; i++) {
            float t = this.barBounds.height() * fftData[i];
            // Counts whole segments that fit, since n segments take n*h + (n-1)*g; e.g. h 12, g 4,
            // height 100 gives 104/16 = 6 segments, redrawn as 92 px. At least one segment always
            // shows.
            gap = Math.max(1, (int) ((t + this.segmentGap) / (this.segmentGap + this.segmentHeight)));
            t = this.segmentHeight * gap + (gap - 1) * this.segmentGap;
            // The reflection count uses the same formula against the reflection area's height and
            // does not depend on the bar count.
            int high = Math.max(1, (int) ((this.reflectionBounds.height() * fftData[i] + this.segmentGap) / (this.segmentGap + this.segmentHeight)));
            int holds = holdCounts[i];
            // 峰值随下落帧数加速下落
            temp = ((float) peaks[i]) + ((float) holds) * 3.0f * ((float) holds);
            // The drop grows each frame: holds 1 adds 3, holds 2 adds 12 - 3 = 9, holds 3 adds 27
            // - 12 = 15.
            if (holds > 1) {
                holds--;
                temp -= 3.0f * holds * holds;
            }
            float max = (this.barBounds.bottom - t) - this.peakSpacing;
            // Zero marks a peak never positioned, as in a new zero-filled array; a value below the
            // bar's top limit is pushed back onto the bar, and the fall count restarts.
            if (temp == 0.0f || temp > max) {
                temp = max;
                holdCounts[i] = 0;
            } else {
                holdCounts[i] = holdCounts[i] + 1;
            }
            peaks[i] = (int) temp;
            aVoices[i] = gap;
            reflection[i] = high;
        }
    }

    /** 停止当前动画刷新循环。 */
    @Override
    public void stop() {
        this.view.removeCallbacks(this.refreshTask);
    }

    /** 返回渲染器类型。 */
    @Override
    public int getType() {
        return 0;
    }

    /** 获取或初始化每根柱子在柱状区域的实际段数缓存数组。 */
    public int[] getAbsoluteOverlayLevels() {
        // A new array is zero-filled, which the temp == 0 check in updateData treats as unset.
        if (this.absoluteOverlayLevels == null || this.absoluteOverlayLevels.length != this.barCount) {
            this.absoluteOverlayLevels = new int[this.barCount];
        }
        return this.absoluteOverlayLevels;
    }

    /** 获取或初始化每根柱子峰值位置的缓存数组。 */
    public int[] getPeakPositions() {
        if (this.peakPositions == null || this.peakPositions.length != this.barCount) {
            this.peakPositions = new int[this.barCount];
        }
        return this.peakPositions;
    }

    /** 获取或初始化峰值下落帧数的缓存数组。 */
    public int[] getHoldCounts() {
        if (this.holdCounts == null || this.holdCounts.length != this.barCount) {
            this.holdCounts = new int[this.barCount];
        }
        return this.holdCounts;
    }

    /** 将原始频谱数据映射到每根柱子并做平滑处理。 */
    public float[] getLevels(float[] data) {
        if (this.absoluteOverlayHeight == null || this.absoluteOverlayHeight.length != this.barCount) {
            this.absoluteOverlayHeight = new float[this.barCount];
        }
        // Longer inputs take one value per column starting at index 10, wrapping around, scaled by
        // 1.5 and capped at 1, then weighted 0.8, plus 0.2 of the mean of indexes 0 to 5 as a
        // shared base.
        if (data.length > 10) {
            float average = (data[0] + data[1] + data[2] + data[3] + data[4] + data[5]) / 6.0f * 0.2f;
            for (int i = 0; i < this.barCount; i++) {
                float min = Math.min(data[(i + 10) % data.length] * 1.5f, 1.0f) * 0.8f;
                absoluteOverlayHeight[i] = min + average;
            }
            SpectrumUtils.smooth(absoluteOverlayHeight, 1);
        } else {
            // Short inputs repeat cyclically, so the one-element zero array sets every column to
            // 0; an empty array with columns present throws ArithmeticException from the modulo.
            for (int i = 0; i < this.barCount; i++) {
                absoluteOverlayHeight[i] = data[i % data.length];
            }
        }
        return absoluteOverlayHeight;
    }

    /** 获取或初始化每根柱子在反射区域的段数缓存数组。 */
    public int[] getReflectionLevels() {
        if (this.reflectionLevels == null || this.reflectionLevels.length != this.barCount) {
            this.reflectionLevels = new int[this.barCount];
        }
        return this.reflectionLevels;
    }

    /** 将峰值、柱状色块和反射色块分别绘制到画布上。 */
    @Override
    public void onDraw(Canvas canvas) {
        int i;
        if (this.peakPositions != null) {
            // Reset because the reflection pass leaves the alpha at 77.
            this.paint.setAlpha(255);
            for (int column = 0; column < this.barCount; column++) {
                i = this.peakPositions[column];
                // Columns step by barWidth plus barGap from the centred left edge.
                this.tempRect.left = this.barBounds.left + ((float) ((this.barGap + this.barWidth) * column));
                this.tempRect.right = this.tempRect.left + ((float) this.barWidth);
                // The stored peak position is the marker's bottom edge.
                this.tempRect.bottom = (float) i;
                this.tempRect.top = (float) (i - this.peakHeight);
                canvas.drawRoundRect(this.tempRect, 2.0f, 2.0f, this.paint);
            }
        }
        if (this.absoluteOverlayLevels != null) {
            this.paint.setAlpha(255);
            for (i = 0; i < this.barCount; i++) {
                int segments = this.absoluteOverlayLevels[i];
                this.tempRect.left = this.barBounds.left + ((float) ((this.barGap + this.barWidth) * i));
                this.tempRect.right = this.tempRect.left + ((float) this.barWidth);
                for (int segment = 0; segment < segments; segment++) {
                    // Segments stack upward from barBounds.bottom.
                    this.tempRect.bottom = this.barBounds.bottom - ((float) ((this.segmentGap + this.segmentHeight) * segment));
                    this.tempRect.top = this.tempRect.bottom - ((float) this.segmentHeight);
                    canvas.drawRoundRect(this.tempRect, 2.0f, 2.0f, this.paint);
                }
            }
        }
        if (this.reflectionLevels != null) {
            // About 30% opacity; reflection segments stack downward from the reflection area's top
            // edge.
            this.paint.setAlpha(77);
            for (i = 0; i < this.barCount; i++) {
                int segments = this.reflectionLevels[i];
                this.tempRect.left = this.reflectionBounds.left + ((float) ((this.barGap + this.barWidth) * i));
                this.tempRect.right = this.tempRect.left + ((float) this.barWidth);
                for (int segment = 0; segment < segments; segment++) {
                    this.tempRect.top = this.reflectionBounds.top + ((float) ((this.segmentGap + this.segmentHeight) * segment));
                    this.tempRect.bottom = this.tempRect.top + ((float) this.segmentHeight);
                    canvas.drawRoundRect(this.tempRect, 2.0f, 2.0f, this.paint);
                }
            }
        }
    }
}
