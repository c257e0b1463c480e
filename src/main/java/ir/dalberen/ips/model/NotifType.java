/*
 * Three notification kinds: plain, carrying a link, or carrying an image.
 */
package ir.dalberen.ips.model;

public enum NotifType {
    NORMAL,
    LINK,
    IMAGE
}
