package app.slap.ui;

import android.util.Log;

public class SlapDetector {
    public int sensitivity = 0;
    public int maxValue = 100;
    public int minPeak = 25;
    public int maxRange = 0;
    public int skipCount = 4;
    public int skipReadingsCount = 4;
    public int state = 100;
    public float firstValue = 0;
    public float readingCount = 0;
    public float average = 0;
    public float multiplier = 4;
    public int lastValue;

    /**
     * skipReadingsCount = max - sensitivity + 4. With max 100 and sensitivity 30 it is 74, so a higher
     * sensitivity skips fewer readings. max is used only here.
     */
    public SlapDetector(int sensitivity, int minPeak, int maxRange, int max) {
        this.sensitivity = sensitivity;
        this.minPeak = minPeak;
        this.maxRange = maxRange;
        this.skipReadingsCount = (max - this.sensitivity) + 4;
        Log.i("TheSlapApp","SlapDetector " +
                "sensitivity:" + this.sensitivity+
                " threshold:" + this.minPeak+
                " SKIP_READINGS_COUNT:" + this.skipReadingsCount);


    }

}
