package ir.dalberen.ips.utils;

import ir.dalberen.ips.model.TblOperatorModel;
import ir.dalberen.ips.model.TblSettingsModel;

public class Config {
    // The company's server and the reverse-geocoding service with its API key (settings: tests and the start point them elsewhere)
    public static String ServerAddress = "https://host.example:8027/";
    public static String NeshanAddress = "https://api.neshan.org/";
    public static String NeshanApiKey = "";

    public static TblOperatorModel CurrentOperator;
    public static TblSettingsModel CurrentSettings;
}
