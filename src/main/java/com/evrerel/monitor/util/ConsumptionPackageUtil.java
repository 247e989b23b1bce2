/*
 * Takes one snapshot of the installed applications and packages when constructed and searches the
 * application list by package name. Apps installed or removed later are not seen until a new
 * instance is built.
 */
package com.evrerel.monitor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取APK信息的工具类
 */
public class ConsumptionPackageUtil {
    // 系统中安装的应用程序的列表
    public List<ApplicationInfo> allAppList;
    public ArrayList<PackageInfo> paklist;

    public ConsumptionPackageUtil(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        // 扫描手机中安装的应用程序
        allAppList = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES);
        paklist = (ArrayList<PackageInfo>) pm.getInstalledPackages(0);
    }

    /**
     * 通过所给的APK名称，获取该APK的ApplicationInfo信息
     * @param appName 类似com.***.***.***
     * @return 找到的ApplicationInfo，未找到时为null
     */
    public ApplicationInfo getApplicationInfo(String appName) {
        // A null name returns null without scanning. Otherwise the first entry whose packageName
        // equals the name exactly is returned.
        if (appName != null) {
            for (ApplicationInfo appinfo : allAppList) {
                if (appName.equals(appinfo.packageName)) {
                    return appinfo;
                }
            }
        }
        return null;
    }
}
