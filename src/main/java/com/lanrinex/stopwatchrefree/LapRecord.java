package com.lanrinex.stopwatchrefree;

/**
 * One row of the record list. A place of -1 marks a reset divider.
 */
public class LapRecord {
    private int place;
    private long lapTime;
    private long splitTime;

    public void setPlace(int place) {
        this.place = place;
    }

    /**
     * Returns place, so -1 here means a divider rather than a lap.
     */
    public int getLapNumber() {
        return place;
    }

    public void setLapTime(long lapTime) {
        this.lapTime = lapTime;
    }

    public long getLapTime() {
        return lapTime;
    }

    public void setSplitTime(long splitTime) {
        this.splitTime = splitTime;
    }

    /**
     * Returns the split time, the total since the last reset.
     */
    public long getTotalTime() {
        return splitTime;
    }
}
