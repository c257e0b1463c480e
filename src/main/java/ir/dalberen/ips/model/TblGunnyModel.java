package ir.dalberen.ips.model;

import java.io.Serializable;

public class TblGunnyModel implements Serializable {
    private int fldGunnyID;
    /**
     * Boxed so that a missing number reads as null. toString relies on this to print an empty
     * string.
     */
    private Integer fldGunnyNo;
    private int fldAgentID;
    /**
     * Set separately from fldAgentID, and nothing keeps the id and this object in step.
     */
    private TblAgentModel FldAgent;

    /**
     * Int Gunny ID
     *
     * @return
     */
    public int getFldGunnyID() {
        return fldGunnyID;
    }

    /**
     * int Gunny id
     *
     * @param gunnyID
     */
    public void setFldGunnyID(int gunnyID) {
        this.fldGunnyID = gunnyID;
    }

    public Integer getFldGunnyNo() {
        return fldGunnyNo;
    }

    /**
     * @param fldGunnyNo GunnyNo
     */
    public void setFldGunnyNo(Integer fldGunnyNo) {
        this.fldGunnyNo = fldGunnyNo;
    }

    /**
     * Int Agent ID
     *
     * @return
     */
    public int getFldAgentID() {
        return fldAgentID;
    }

    /**
     * Int Agent ID
     *
     * @param fldAgentID AgentId
     */
    public void setFldAgentID(int fldAgentID) {
        this.fldAgentID = fldAgentID;
    }

    /**
     * Agent Model
     *
     * @return
     */
    public TblAgentModel getFldAgent() {
        return FldAgent;
    }

    /**
     * Agent Model
     *
     * @param fldAgent AgnetModel
     */
    public void setFldAgent(TblAgentModel fldAgent) {
        FldAgent = fldAgent;
    }

    @Override
    public String toString() {
        // Shows nothing for an unnumbered gunny. String.format uses the default locale, so the
        // digits follow that locale.
        return fldGunnyNo == null ? "" : String.format("%d", fldGunnyNo);
    }
}
