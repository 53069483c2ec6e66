package app.slap.ui;

import android.util.Log;

public class SlapDetector {
    public int sensitivity = 0;
    public int maxValue = 100;
    public int threshold = 25;
    public int baseline = 0;
    public int skipCount = 4;
    public float average = 0;
    public float multiplier = 4;
    public int lastValue;

    /**
     * skipCount = max - sensitivity + 4. With max 100 and sensitivity 30 it is 74, so a higher
     * sensitivity skips fewer readings. max is used only here.
     */
    public SlapDetector(int sens, int thresh, int bline, int max) {
        this.sensitivity = sens;
        this.threshold = thresh;
        this.baseline = bline;
        int skipReadings = this.sensitivity;
        int maxV = max;
        this.skipCount = (maxV - skipReadings) + 4;
        Log.i("TheSlapApp","SlapDetector " +
                "sensitivity:" + this.sensitivity+
                " threshold:" + this.threshold+
                " SKIP_READINGS_COUNT:" + this.skipCount);


    }

}
