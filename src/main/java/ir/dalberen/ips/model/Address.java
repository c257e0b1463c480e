/*
 * Serializable address made of a list of typed, named parts plus one formatted string.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;
import java.util.List;

public class Address implements Serializable {
    public List<Component> components;

    public String formatted;
}
