/*
 * Plain holder for one application's icon, display name and package name, with no checks, and each
 * field is null until its setter runs. TestSettings.MonitorSetting.monitor_parkage holds a list of
 * these.
 */
package com.evrerel.monitor.statistics;

import android.graphics.drawable.Drawable;

public class MonitorConsumeItemInfo {
    private Drawable monitorConsumeIcon;
    private String monitorConsumeName;
    private String monitorConsumePackageName;

    public Drawable getMonitorConsumeIcon() {
        return monitorConsumeIcon;
    }

    public void setMonitorConsumeIcon(Drawable monitorConsumeIcon) {
        this.monitorConsumeIcon = monitorConsumeIcon;
    }

    public String getMonitorConsumeName() {
        return monitorConsumeName;
    }

    public void setMonitorConsumeName(String monitorConsumeName) {
        this.monitorConsumeName = monitorConsumeName;
    }

    public String getMonitorConsumePackageName() {
        return monitorConsumePackageName;
    }

    public void setMonitorConsumePackageName(String monitorConsumePackageName) {
        this.monitorConsumePackageName = monitorConsumePackageName;
    }
}
