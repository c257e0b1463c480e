/*
 * Serializable type-and-name pair, used as the element type of an address's component list.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;

public class Component implements Serializable {
    public String type;
    public String name;
}
