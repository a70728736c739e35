package visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

import c6.VisualizerManager;

/**
 * 频谱可视化渲染器接口。
 */
public interface Renderer extends VisualizerManager.Listener {

    /** 更新频谱绘制区域的边界。 */
    void updateBounds(Rect bounds);

    /** 停止后台刷新任务。 */
    void stop();

    /** 返回渲染器类型。 */
    int getType();

    /** 将当前频谱渲染到 Canvas 上。 */
    void onDraw(Canvas canvas);
}
