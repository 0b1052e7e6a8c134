/*
 * Stand-in for Umeng's update service (com.umeng.update): what the update check found.
 */
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
}
