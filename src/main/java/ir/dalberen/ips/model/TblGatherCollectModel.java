/*
 * Holds one cost row as a serializable bean: a weight range from fldFromWeight to fldToWeight, a
 * volume kind and the cost that goes with them. Each field is exposed through a plain getter and
 * setter, with no derived values.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;

public class TblGatherCollectModel implements Serializable {
    /**
     * GatherCollect ID
     */
    private int fldGatherCollectId;
    /**
     * From Weight
     */
    private int fldFromWeight;
    /**
     * to WEight
     */
    private int fldToWeight;

    private int fldVolumeKind;

    private int fldGatherCollectCost;

    public int getFldGatherCollectId() {
        return fldGatherCollectId;
    }

    public void setFldGatherCollectId(int fldGatherCollectId) {
        this.fldGatherCollectId = fldGatherCollectId;
    }

    public int getFldFromWeight() {
        return fldFromWeight;
    }

    /**
     * The setters accept any int, so nothing here ensures that fldFromWeight stays at or below
     * fldToWeight; callers must keep the range ordered themselves.
     */
    public void setFldFromWeight(int fldFromWeight) {
        this.fldFromWeight = fldFromWeight;
    }

    public int getFldToWeight() {
        return fldToWeight;
    }

    public void setFldToWeight(int fldToWeight) {
        this.fldToWeight = fldToWeight;
    }

    public int getFldVolumeKind() {
        return fldVolumeKind;
    }

    public void setFldVolumeKind(int fldVolumeKind) {
        this.fldVolumeKind = fldVolumeKind;
    }

    public int getFldGatherCollectCost() {
        return fldGatherCollectCost;
    }

    public void setFldGatherCollectCost(int fldGatherCollectCost) {
        this.fldGatherCollectCost = fldGatherCollectCost;
    }
}
