/*
 * Serializable notification record. Its type is a plain string, separate from the NotifType enum.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;

public class Notification implements Serializable {
    public String title;
    public String content;
    public String type;
    public Long created_at;
    public Long id;
    /**
     * Boxed Boolean preset to false, so a new notification starts unread.
     */
    public Boolean read = false;
    public String image;
    public String link;
}
