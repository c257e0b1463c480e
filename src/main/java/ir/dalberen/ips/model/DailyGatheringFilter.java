/*
 * Filter values for a daily gathering query: date and operator as strings, agent as an int. The
 * constructor sets all three, and the fields stay public and can be changed.
 */
package ir.dalberen.ips.model;

public class DailyGatheringFilter {

    public String GatheringDate;
    public String OperatorID;
    public int AgentID;

    public DailyGatheringFilter(String gatheringDate, String operatorID, int agentID) {
        GatheringDate = gatheringDate;
        OperatorID = operatorID;
        AgentID = agentID;
    }
}
