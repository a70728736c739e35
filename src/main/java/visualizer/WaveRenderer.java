/*
 * Draws the spectrum as thick vertical strokes: a short peak stroke, a main stroke rising to the
 * split line and a faded reflection stroke below it. updateBounds sets the column count and areas,
 * then updateData writes each column's stroke endpoints into three float arrays. onDraw passes
 * these arrays straight to drawLines, four floats per stroke. The peak's lower y in topVertices
 * holds its fall state between frames, and refreshTask uses it to decide whether to keep feeding
 * zeros after capture stops.
 */
package visualizer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.prisario.music.model.visualizer.VisualizerView;

import util.AppContext;
import util.DensityUtils;

/**
 * 线条式频谱渲染器。
 */
public class WaveRenderer implements Renderer {
    /**
     * Number of columns that fit the current rectangle, recomputed in updateBounds.
     */
    private int barCount;
    /**
     * Pixel size of one dp, which also serves as the gap between columns.
     */
    private float unitSize;
    /** 线段宽度。 */
    private float lineWidth;
    /** 主体柱状与反射区域之间的间距。 */
    private float reflectionGap;

    private final float spacing = 6;
    /** 峰值区域、反射区域和主体柱状区域的矩形。 */
    private RectF peakBounds;
    private RectF reflectionBounds;
    private RectF barBounds;
    /** 峰值线段的长度。 */
    private float peakHeight;
    /** 主体柱状的最小高度。 */
    private float minBarHeight;
    /** 峰值与主体柱状顶部的间距及反射区域的最小高度。 */
    private float peakSpacing;
    private float minReflectionHeight;

    private Paint paint;

    /**
     * Peak stroke endpoints as x0, y0, x1, y1 per column; index 3 holds the previous lower y that
     * updateData reads back.
     */
    private float[] topVertices;
    /** 反射区域线段的端点坐标。 */
    private float[] reflectionVertices;
    /** 主体柱状线段的端点坐标。 */
    private float[] barVertices;
    /** 峰值下落帧数和平滑后的频谱高度缓存。 */
    private int[] holdCounts;
    /**
     * Per-column smoothed values, reused and resized to barCount.
     */
    private float[] levels;

    /**
     * One-element zero array that maps every column to level 0.
     */
    private final float[] emptyData = new float[1];
    private VisualizerView view;

    /** 频谱后台刷新任务，峰值未全部落到底部前持续刷新。 */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            float[] f = WaveRenderer.this.topVertices;
            if (f != null) {
                for (int i = 0; i < f.length / 4; i++) {
                    // With zero input the lowest allowed peak is barBounds.bottom minus
                    // minBarHeight minus peakSpacing, which equals peakBounds.bottom, so a resting
                    // peak ends the loop.
                    if (f[(i * 4) + 3] < WaveRenderer.this.peakBounds.bottom) {
                        WaveRenderer.this.updateData(WaveRenderer.this.emptyData, WaveRenderer.this.emptyData);
                        WaveRenderer.this.view.postInvalidate();
                        WaveRenderer.this.view.postDelayed(WaveRenderer.this.refreshTask, 120L);
                        return;
                    }
                }
            }
        }
    };

    /** 创建新的 WaveRenderer 实例。 */
    public WaveRenderer(VisualizerView visualizerView) {
        this.view = visualizerView;
        this.unitSize = DensityUtils.dp2px(AppContext.getInstance().getContext(), 1.0f);
        this.lineWidth = 5.0f * this.unitSize;
        this.reflectionGap = this.unitSize * 3.0f;
        this.peakHeight = this.unitSize;
        this.peakSpacing = 6.0f * this.peakHeight;
        this.minBarHeight = 3.0f * this.peakHeight;
        this.minReflectionHeight = this.peakHeight;
        this.peakBounds = new RectF();
        this.barBounds = new RectF();
        this.reflectionBounds = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStrokeWidth(this.lineWidth);
    }

    /** 切换频谱后台刷新任务的运行状态。 */
    @Override
    public void setCapturing(boolean capturing) {
        if (capturing) {
            this.view.removeCallbacks(this.refreshTask);
        } else {
            this.view.postDelayed(this.refreshTask, 120L);
        }
    }

    /** 根据频谱显示范围更新绘制边界和渐变色。 */
    @Override
    public void updateBounds(Rect rect) {
        this.paint.setShader(new LinearGradient((float) rect.left, 0.0f, (float) rect.right, 0.0f, new int[]{-389361, -664547, -15701938}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        // E.g. unitSize 2, lineWidth 10, width 1000: 1002/12 = 83.5, then 835, then 83 columns.
        this.barCount = (int) ((((float) rect.width()) + this.unitSize) / (this.unitSize + this.lineWidth) * 10.0f) / 10;
        float height = ((float) rect.top) + (((float) rect.height()) * 0.75f);
        // Centres the columns: (1000 - 830 - 164) / 2 = 3 px in that example.
        float width = ((float) rect.left) + ((((float) rect.width()) - this.barCount * this.lineWidth - (this.barCount - 1) * this.unitSize) / 2.0f);
        // Unlike the bars, the reflection starts right at the split line, and the main strokes end
        // reflectionGap above it.
        this.reflectionBounds.set(width, height, (float) rect.right, (float) rect.bottom);
        this.peakBounds.set(width, (float) rect.top, (float) rect.right, height - this.reflectionGap - this.peakSpacing - this.minBarHeight);
        this.barBounds.set(width, ((float) rect.top) + this.peakHeight + this.peakSpacing, (float) rect.right, height - this.reflectionGap);
        // Zeros resize the arrays and place every peak at rest.
        updateData(this.emptyData, this.emptyData);
    }

    /** 根据最新频谱数据更新每条线段的坐标和峰值状态。 */
    @Override
    public void updateData(float[] fftData, float[] waveformData) {
        int i;
        int holds;
        float f;
        fftData = getLevels(fftData);
        float[] aVoices = getTopVertices();
        float[] bars = getLowerVertices();
        float[] reflection = getUpperVertices();
        int[] counts = getHoldCounts();
        for (i = 0; i < this.barCount; i++) {
            // Strokes are centred on x, so half a line width is added to align each stroke's left
            // edge with its column.
            float f2 = this.peakBounds.left + (((this.unitSize + this.lineWidth) * ((float) i)) + (this.lineWidth / 2.0f));
            aVoices[i * 4] = f2;
            aVoices[(i * 4) + 2] = f2;
            bars[i * 4] = f2;
            bars[(i * 4) + 2] = f2;
            reflection[i * 4] = f2;
            reflection[(i * 4) + 2] = f2;
            // Main stroke height scales with the peak area's height but never drops below
            // minBarHeight.
            f2 = this.barBounds.bottom - Math.max(this.peakBounds.height() * fftData[i], this.minBarHeight);
            bars[(i * 4) + 1] = f2;
            bars[(i * 4) + 3] = this.barBounds.bottom;
            reflection[(i * 4) + 1] = this.reflectionBounds.top;
            reflection[(i * 4) + 3] = this.reflectionBounds.top + Math.max(this.minReflectionHeight, this.reflectionBounds.height() * fftData[i]);
            holds = counts[i];
            // 峰值随下落帧数加速下落
            float f3 = aVoices[(i * 4) + 3] + ((float) holds) * 3.0f * ((float) holds);
            // The fall matches BarRenderer: 3, 9, 15 px over successive frames.
            if (holds > 1) {
                holds--;
                f3 -= 3.0f * holds * holds;
            }
            f = f2 - this.peakSpacing;
            // Zero means never placed; a peak that would sit below its stroke's limit is pushed
            // back onto it, and its fall count restarts.
            if (f3 == 0.0f || f3 > f) {
                counts[i] = 0;
                f3 = f;
            } else {
                counts[i] = counts[i] + 1;
            }
            aVoices[(i * 4) + 3] = f3;
            // The peak stroke runs peakHeight upward from its stored lower y.
            aVoices[(i * 4) + 1] = f3 - this.peakHeight;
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

    /** 获取或初始化保存每根柱子峰值下落帧数的缓存数组。 */
    public int[] getHoldCounts() {
        if (this.holdCounts == null || this.holdCounts.length != this.barCount) {
            this.holdCounts = new int[this.barCount];
        }
        return this.holdCounts;
    }

    /** 获取或初始化绘制峰值线段的顶点缓存数组。 */
    public float[] getTopVertices() {
        // A new zero-filled array puts every peak at y 0, which the next updateData snaps onto its
        // stroke.
        if (this.topVertices == null || this.topVertices.length != this.barCount * 4) {
            this.topVertices = new float[(this.barCount * 4)];
        }
        return this.topVertices;
    }

    /** 将原始频谱数据映射到每根柱子并做平滑处理。 */
    public float[] getLevels(float[] data) {
        if (this.levels == null || this.levels.length != this.barCount) {
            this.levels = new float[this.barCount];
        }
        // Same mapping as BarRenderer, but with weights 0.3 for the shared base and 0.7 for each
        // column.
        if (data.length > 10) {
            float average = (data[0] + data[1] + data[2] + data[3] + data[4] + data[5]) / 6.0f * 0.3f;
            for (int i = 0; i < this.barCount; i++) {
                float min = Math.min(data[(i + 10) % data.length] * 1.5f, 1.0f) * 0.7f;
                this.levels[i] = min + average;
            }
            SpectrumUtils.smooth(this.levels, 1);
        } else {
            for (int i = 0; i < this.barCount; i++) {
                this.levels[i] = data[i % data.length];
            }
        }
        return this.levels;
    }

    /** 获取或初始化绘制主体柱状线段的顶点缓存数组。 */
    public float[] getLowerVertices() {
        if (this.barVertices == null || this.barVertices.length != this.barCount * 4) {
            this.barVertices = new float[(this.barCount * 4)];
        }
        return this.barVertices;
    }

    /** 获取或初始化绘制反射区域线段的顶点缓存数组。 */
    public float[] getUpperVertices() {
        if (this.reflectionVertices == null || this.reflectionVertices.length != this.barCount * 4) {
            this.reflectionVertices = new float[(this.barCount * 4)];
        }
        return this.reflectionVertices;
    }

    /** 将峰值线段、主体柱状和反射区域绘制到画布上。 */
    @Override
    public void onDraw(Canvas canvas) {
        if (this.topVertices != null) {
            this.paint.setAlpha(255);
            canvas.drawLines(this.topVertices, this.paint);
        }
        if (this.barVertices != null) {
            this.paint.setAlpha(255);
            canvas.drawLines(this.barVertices, this.paint);
        }
        if (this.reflectionVertices != null) {
            // Half opacity for the reflection; the two passes above reset it to 255.
            this.paint.setAlpha(128);
            canvas.drawLines(this.reflectionVertices, this.paint);
        }
    }
}
