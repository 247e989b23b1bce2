/*
 * Runs top once, turns its process table into one map per row keyed by PID, CPU%, RSS and Name,
 * and sums the second line's percentages into cpuPercent. initPMUtil must run before either
 * lookup, because the row list is null until then and the lookups call size() on it. Each
 * initPMUtil clears and refills the same list, so lookups see the latest snapshot. getMemInfoByPid
 * and getMemInfoByPname scan the rows in order and return the first match as a map with keys "cpu"
 * and "memory". They fall back to "0%" and "0K" when nothing matches.
 */
package com.evrerel.monitor.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * OTS接口中Consumption模块使用的收集指定APK的CPU和Memory使用情况的工具类
 */
public class ConsumptionProcessMemoryUtil {
    /**
     * 列名:PID
     */
    private static final String INDEX_PID = "PID";
    /**
     * 列名:CPU%
     */
    private static final String INDEX_CPU = "CPU%";
    /**
     * 列名:RSS
     */
    private static final String INDEX_RSS = "RSS";
    /**
     * 列名:Name
     */
    private static final String INDEX_NAME = "Name";

    /**
     * 存储PMUtil信息的Map列表
     */
    private List<HashMap<String, String>> PMUList = null;
    /**
     * Set only by the parser. It stays at its last value when top returns null or empty output.
     */
    public String cpuPercent = "";

    public ConsumptionProcessMemoryUtil() {

    }

    /**
     * 获得系统进程信息
     * @return top命令的输出，失败时为null
     */
    private String getProcessRunningInfo() {
        String resultString = null;
        OTSLog.i("fetch_process_info", "start. . . . ");
        try {
            // -n 1 makes top print a single refresh and exit. An IOException is logged and yields
            // null.
            String cmd[] = {"/system/bin/top", "-n", "1"};
            resultString = CMDExecute.run(cmd, "/system/bin/");
            OTSLog.e("fetch_process_info", "result=" + resultString);
        } catch (IOException ex) {
            OTSLog.i("fetch_process_info", "ex=" + ex.toString());
        }
        return resultString;
    }

    /**
     * 解析PMU信息
     * 格式:PID   PR  CPU%   S    #THR     VSS     RSS   PCY UID      Name
     * @param info
     * @return 返回获得PMU列表
     */
    private int parseProcessRunningInfo(String info) {
        String[] tempStrings = null;
        String[] records = null;
        boolean bIsProcInfo = false;
        // Consecutive newlines collapse, so blank lines produce no records.
        records = info.split("[\n]+");
        for (int i = 0; i < records.length; i++) {
            String tempString = records[i];
            // Any line containing "PID" becomes the column header. Rows are collected only after
            // one is seen, and a later header line replaces the column list.
            if (tempString.indexOf(INDEX_PID) != -1) {
                bIsProcInfo = true;
                tempStrings = tempString.trim().split("[ ]+");
                continue;
            } else {
                if (bIsProcInfo) {
                    String[] subRecords = tempString.trim().split("[ ]+");
                    // A row is kept only if it splits into exactly as many tokens as the header.
                    // For example, with a ten-token header, a nine-token row or an eleven-token
                    // row is skipped.
                    if (subRecords.length != tempStrings.length) {
                        continue;
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (int j = 0; j < tempStrings.length; j++) {
                        String value = subRecords[j];
                        // Columns are matched by substring. If several header tokens contain the
                        // same key (say both PPID and PID), each writes to that key and the
                        // rightmost one wins.
                        if (tempStrings[j].indexOf(INDEX_CPU) != -1) {
                            map.put(INDEX_CPU, value);
                        }
                        if (tempStrings[j].indexOf(INDEX_PID) != -1) {
                            map.put(INDEX_PID, value);
                        }
                        if (tempStrings[j].indexOf(INDEX_RSS) != -1) {
                            map.put(INDEX_RSS, value);
                        }
                        if (tempStrings[j].indexOf(INDEX_NAME) != -1) {
                            map.put(INDEX_NAME, value);
                        }
                    }
                    // A row whose header has none of the four keys still adds an empty map. The
                    // lookups skip maps that lack the key they need.
                    PMUList.add(map);
                }
            }
        }

        // 第二行为CPU占用汇总，累加其中各项百分比
        int SumPercent = 0;
        if (records.length >= 2) {
            String sinfos[] = records[1].split("%");
            for (int i = 0; i < sinfos.length; i++) {
                // Each piece split at '%' adds the integer after its last space. "User 5%, System
                // 3%, IOW 0%, IRQ 0%" gives pieces ending in 5, 3, 0 and 0, so the sum is 8 and
                // cpuPercent becomes "8%". A piece that does not end in an integer makes
                // Integer.valueOf throw NumberFormatException out of initPMUtil.
                SumPercent += Integer.valueOf(sinfos[i].substring(sinfos[i].lastIndexOf(" ") + 1));
            }

        } else
            SumPercent = 5;

        // Sums above 100 are reported as "99%", while exactly 100 stays "100%".
        if (SumPercent > 100) {
            cpuPercent = "99%";
        } else
            cpuPercent = SumPercent + "%";

        // The row count is returned, but initPMUtil ignores it.
        return PMUList.size();
    }

    /**
     * PMU初始
     */
    public void initPMUtil() {
        if (PMUList == null)
            PMUList = new ArrayList<HashMap<String, String>>();
        else
            PMUList.clear();
        String resultString = getProcessRunningInfo();
        // Null or empty output leaves the list empty, so every lookup returns the zero defaults.
        if (resultString != null && !resultString.equals("")) {
            parseProcessRunningInfo(resultString);
        }
    }

    /**
     * 根据Pid获得Memory值
     * @param pid
     * @return 包含cpu和memory的Map
     */
    public HashMap<String, String> getMemInfoByPid(int pid) {
        int count = PMUList.size();
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < count; i++) {
            HashMap<String, String> tempMap = PMUList.get(i);
            String tempPidString = tempMap.get(INDEX_PID);
            if (tempPidString == null)
                continue;
            // The stored PID must parse as an int, or NumberFormatException is thrown. The first
            // matching row wins.
            if (Integer.parseInt(tempPidString) == pid) {
                map.put("cpu", tempMap.get(INDEX_CPU));
                map.put("memory", tempMap.get(INDEX_RSS));
                break;
            }
        }
        // A matched row still yields two entries even if its CPU% or RSS value is absent, and that
        // entry then maps to null. Only a missing match gives the defaults.
        if (map.size() <= 0) {
            map.put("cpu", "0%");
            map.put("memory", "0K");
        }
        return map;
    }

    /**
     * 根据进程名称获得memory
     * @param pname
     * @return 包含cpu和memory的Map
     */
    public HashMap<String, String> getMemInfoByPname(String pname) {
        int count = PMUList.size();
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < count; i++) {
            HashMap<String, String> tempMap = PMUList.get(i);
            String tempPidString = tempMap.get(INDEX_NAME);
            if (tempPidString == null)
                continue;
            // Names match exactly and are case-sensitive.
            if (pname.equals(tempPidString)) {
                String cpuString = tempMap.get(INDEX_CPU);

                // The CPU% value must have an integer before '%'. "120%" gives 120 and is stored
                // as "99%", "45%" is stored unchanged, and a value like "1.5%" throws
                // NumberFormatException.
                if (Integer.parseInt(cpuString.split("%")[0]) > 100) {
                    map.put("cpu", "99%");
                } else
                    map.put("cpu", tempMap.get(INDEX_CPU));
                map.put("memory", tempMap.get(INDEX_RSS));
                break;
            }
        }
        if (map.size() <= 0) {
            map.put("cpu", "0%");
            map.put("memory", "0K");
        }
        return map;
    }
}
