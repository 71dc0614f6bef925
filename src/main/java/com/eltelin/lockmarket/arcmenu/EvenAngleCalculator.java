/*
 * Spreads count angles evenly over sweepAngle, beginning at startAngle and logging each one.
 */
package com.eltelin.lockmarket.arcmenu;

import android.util.Log;

/**
 * description:<br/>
 * 池子平均角度计算（每个池子之间的角度一样）
 */
public final class EvenAngleCalculator implements AngleCalculator{

    @Override
    public float[] computeAngles(float startAngle, int count, float sweepAngle) {
        if (count <= 0) {
            return new float[0];
        }
        int tmpCount = count - 1;
        float[] angles = new float[count];

        // There are count minus one gaps, so the ends fall on start and start plus sweep. For
        // example, start 0, count 4 and sweep 90 give 0, 30, 60 and 90. A single item gets step 0
        // and sits at startAngle.
        float degrees = tmpCount > 0 ? sweepAngle / tmpCount : 0;
        Log.i("tavi","totalDegrees:" + sweepAngle + "tmpCount =" + tmpCount );
        for (int i = 0; i < count; i++) {
            angles[i] = degrees * i + startAngle;
            Log.i("tavi","index:" + i +" =" + angles[i]);
        }

        return angles;
    }

}
