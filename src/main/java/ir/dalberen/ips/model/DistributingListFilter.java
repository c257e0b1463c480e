/*
 * Filter values for a distributing-list query: deliver time and distributer as strings, owning
 * agent as an int. The constructor sets all three, and the public fields can still change.
 */
package ir.dalberen.ips.model;

public class DistributingListFilter {

    public String DeliverTime;
    public String DistributerID;
    public int AgentOwnerID;

    public DistributingListFilter(String deliverTime, String distributerID, int agentOwnerID) {
        DeliverTime = deliverTime;
        DistributerID = distributerID;
        AgentOwnerID = agentOwnerID;
    }
}
