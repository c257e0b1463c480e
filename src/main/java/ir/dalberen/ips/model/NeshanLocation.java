/*
 * Serializable location description holding status, state, city, neighbourhood and municipality
 * zone, route name and type, a formatted address, and a list of structured addresses. It also
 * carries flags for traffic-zone and odd-even-zone membership and a place string.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;
import java.util.List;

public class NeshanLocation implements Serializable {
    public String status;
    public String neighbourhood;
    public String municipality_zone;
    public String state;
    public String city;
    public String route_name;
    public String route_type;
    public String formatted_address;
    public List<Address> addresses;
    public boolean in_traffic_zone;
    public boolean in_odd_even_zone;
    public String place;
}
