package ir.dalberen.ips.activity;

public final class DistributeActivity$$ExternalSyntheticBackport0 {
}
