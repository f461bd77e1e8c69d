/*
 * Serializable set of the player's zone and role values, all held in public fields with no logic.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

public class RoleInfo implements Serializable {
    public String zoneId;
    public String zoneName;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String levelName;
}
