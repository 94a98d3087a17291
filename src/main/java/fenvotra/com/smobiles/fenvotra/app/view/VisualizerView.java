package fenvotra.com.smobiles.fenvotra.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the latest recorder amplitudes as vertical bars, the newest at the right edge, each
 * scaled to the view's height against the largest value MediaRecorder reports.
 */
public class VisualizerView extends View {

    private static final int LINE_WIDTH = 4;
    private static final int LINE_SCALE = 32767;
    private List<Float> amplitudes = new ArrayList<Float>();
    private Paint linePaint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(6, 129, 109));
        linePaint.setStrokeWidth(LINE_WIDTH - 1);
    }

    public void addAmplitude(float amplitude) {
        amplitudes.add(amplitude);
        // Keep only as many bars as fit across the view.
        int max = Math.max(getWidth() / LINE_WIDTH, 1);
        while (amplitudes.size() > max) {
            amplitudes.remove(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float x = getWidth() - LINE_WIDTH / 2f;
        for (int i = amplitudes.size() - 1; i >= 0; i--) {
            float half = Math.min(amplitudes.get(i) / LINE_SCALE, 1f) * middle;
            canvas.drawLine(x, middle - half, x, middle + half, linePaint);
            x -= LINE_WIDTH;
        }
    }
}
