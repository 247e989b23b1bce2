/*
 * Appends monitoring samples to a CSV report and keeps a list of summary entries. A caller hands
 * in the rows (Control objects) and an optional CPU text through setlist, then calls flush, which
 * opens the report file in append mode. The first flush writes a header block of device and
 * network values, followed by a column title row; every later flush writes only data rows. The
 * static flags in TestSettings.MonitorSetting choose which column groups appear, and the header
 * and the rows must check them in the same order. reset empties both lists between rounds.
 */
package com.evrerel.monitor;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.evrerel.monitor.statistics.DetailReportManipulate;
import com.evrerel.monitor.statistics.MonitorConsumeItemInfo;
import com.evrerel.monitor.statistics.TestSettings;
import com.evrerel.monitor.util.ConsumptionResourceInfo;
import com.evrerel.monitor.util.Control;
import com.evrerel.monitor.util.GlobalParams;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类是监测监控报告
 * */
public class DiagnosisReport extends DetailReportManipulate
{
    
    private boolean isfirst = true;
    public String taskType = "Monitor";
    /**
     * Overwritten for each row written by flush. After the loop it holds the getDischarge2g value
     * of the last row.
     */
    private String discharge = "";
    private String firstdischarge = "";
    private boolean log = false;
    /**
     * Rows to write, stored by setlist as the caller's own list reference. flush reads it without
     * a null check, so setlist must be called before the first flush.
     */
    public List<Control> listControl;
    /**
     * Text written as-is after the rows on every flush whose value is non-empty; null or "" skips
     * it.
     */
    private String cpuResult = null;
    /**
     * Grows by one entry per fillSummary call and is emptied by reset.
     */
    public List<summaryTitle> msumTitle;
    /**
     * Used for the network type queries and for Formatter.formatFileSize when printing per-package
     * traffic.
     */
    private Context mcontext;
    
    /**
     * Holder for one summary entry; every field starts as an empty string.
     */
    public class summaryTitle
    {
        public String network = "";
        public String time = ""; //时间
        public String address = "";
        public String succRate = "";
        public String delay = "";
        public String Operation = "";
    }
    
    /**
     * The context goes to the superclass and is also kept here for later calls. listControl stays
     * null until setlist runs.
     */
    public DiagnosisReport(Context context)
    {
        super(context);
        mcontext = context;
        msumTitle = new ArrayList<summaryTitle>();
    }
    
    /**
     * Stores both references directly, so later changes to mlist, and the clear in reset, affect
     * the same list object the caller holds.
     */
    public void setlist(List<Control> mlist, String mcpu)
    {
        listControl = mlist;
        cpuResult = mcpu;
    }
    
    /**
     * 添加检測的摘要收据
     * */
    public void fillSummary(List<Control> listConsump, TelephonyManager tm)
    {
        // Each call appends one summaryTitle whose fields keep their empty-string defaults.
        summaryTitle ss = new summaryTitle();
        // Exact, case-sensitive comparison with "WIFI". The network-type call must return a
        // non-null string, or equals throws.
        if (!UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mcontext).equals("WIFI"))
        {
            UtilsMethod.getRadioNetworkType(mcontext);
        }
        msumTitle.add(ss);
    }
    
    /**
     * 将监测数据记录到csv文档中
     * */
    // 写入监测数据
    @Override
    public void flush()
    {
        // A non-empty configured output path is used as given. Otherwise a file name is built
        // under external storage from the header time.
        String filename = TestSettings.MonitorSetting.MonitorReportOutputPath;
        // 如果沒有自定義則使用SD卡路徑
        if (filename == null || filename.equals(""))
        {
            // The returned value is treated as a path fragment and placed after the external
            // storage root with a trailing separator.
            String rootPath = UtilsMethod.createDirIfNotExistsReturnPath(GlobalParams.OTS_REPORT_DIR + "/monitor_report");
            rootPath = Environment.getExternalStorageDirectory() + rootPath + File.separator;
            // Colons are replaced so the time can go into a file name, e.g. "10:05:30" becomes
            // "10_05_30". The name is then root + fixed prefix + "-" + time + "-monitor.csv".
            String time = mheader.time.replaceAll(":", "_");
            filename = rootPath + "00000000_04001.000_00000000-" + time + "-" + "monitor.csv";
            
        }
        FileOutputStream fp = null;
        try
        {
            
            // Missing parent directories are created first. createNewFile leaves an existing file
            // alone, and the stream opens with append=true, so every flush to the same name adds
            // to the end of the file.
            File f = new File(filename);
            File fileParent = f.getParentFile();
            if (!fileParent.exists())
                fileParent.mkdirs();
            f.createNewFile();
            fp = new FileOutputStream(filename, true);
            // One buffer per data row, replaced for each Control in the loop below.
            StringBuffer summary = null;
            
            // 侦测摘要信息，仅在一开始侦测中写入一次摘要信息。
            if (TestSettings.MonitorSetting.isfirst)
            {
                
                // logo 信息
                StringBuffer sb = new StringBuffer();
                // Runs only while the static TestSettings.MonitorSetting.isfirst is true, so it
                // affects every DiagnosisReport instance. Each header line is a localized label, a
                // comma and a value, ended by "\r\n".
                String time = LanguageManager.getInstance().getString("time") + "," + mheader.time
                        + "\r\n";
                String Model = LanguageManager.getInstance().getString("model") + "," + mheader.model
                        + "\r\n";
                String SystemType = LanguageManager.getInstance().getString("systemtype") + ","
                        + mheader.systemtype + "\r\n";
                String MobileVersion = LanguageManager.getInstance().getString("mobileVersion") + ","
                        + android.os.Build.VERSION.RELEASE + "\r\n";
                
                String firmware = LanguageManager.getInstance().getString("firmware") + ","
                        + mheader.currentVersion + "\r\n";
                String manufacturer = LanguageManager.getInstance().getString("manufacturer") + ","
                        + mheader.manufacturer + "\r\n";
                // The IMEI and IMSI labels are literal text rather than localized strings.
                String imei = "IMEI" + "," + mheader.imei + "\r\n";
                String cpu = LanguageManager.getInstance().getString("cpu") + "," + mheader.cpu + "\r\n";
                
                String resolution = LanguageManager.getInstance().getString("resolution") + ","
                        + mheader.resolution + "\r\n";
                String storage = LanguageManager.getInstance().getString("storage") + ","
                        + mheader.storage + "\r\n";
                String baseVersion = LanguageManager.getInstance().getString("baseVersion") + ","
                        + mheader.baseVersion + "\r\n";
                String coreVersion = LanguageManager.getInstance().getString("coreVersion") + ","
                        + mheader.coreVersion + "\r\n";
                // OTSVersionName and logVersionName are joined with no separator between them.
                String logVersion = LanguageManager.getInstance().getString("logversion") + ","
                        + mheader.OTSVersionName + TestSettings.logVersionName + "\r\n";
                // The doubled "\r\n" here, after callStatus and after macString, leaves a blank
                // line that splits the header into groups.
                String insideCode = LanguageManager.getInstance().getString("insideVersion") + ","
                        + mheader.insideVersion + "\r\n\r\n";
                String operatorRealName = LanguageManager.getInstance().getString("operation") + ","
                        + mheader.operation + "\r\n";
                String simSerialnum = LanguageManager.getInstance().getString("simSerialnum") + ","
                        + mheader.simSerialnum + "\r\n";
                String imsi = "IMSI" + "," + mheader.imsi + "\r\n";
                
                String wl1xqxx = LanguageManager.getInstance().getString("wl1xqxx") + ","
                        + mheader.cell1 + "\r\n";
                String wl2xqxx = LanguageManager.getInstance().getString("wl2xqxx") + ","
                        + mheader.cell2 + "\r\n";
                
                String wl1wlzs = LanguageManager.getInstance().getString("wl1wlzs") + ","
                        + mheader.net1standard + "\r\n";
                String wl1xhqd = LanguageManager.getInstance().getString("wl1xhqd") + ","
                        + mheader.rssi1 + "\r\n";
                String wl1sinr = LanguageManager.getInstance().getString("wl1sinr") + ","
                        + mheader.net1sinr + "\r\n";
                String wl2wlzs = LanguageManager.getInstance().getString("wl2wlzs") + ","
                        + mheader.net2standard + "\r\n";
                String wl2xhqd = LanguageManager.getInstance().getString("wl2xhqd") + ","
                        + mheader.rssi2 + "\r\n";
                String wl2sinr = LanguageManager.getInstance().getString("wl2sinr") + ","
                        + mheader.net2sinr + "\r\n";
                String wifirssi = LanguageManager.getInstance().getString("wifirssi") + ","
                        + mheader.wifiRssi + "\r\n";
                String nwStatus = LanguageManager.getInstance().getString("nwStatus") + ","
                        + mheader.nwStatus + "\r\n";
                String romingStatus = LanguageManager.getInstance().getString("romingStatus") + ","
                        + mheader.romingStatus + "\r\n";
                String serviceStatus = LanguageManager.getInstance().getString("serviceStatus") + ","
                        + mheader.serviceStatus + "\r\n";
                // The label here is followed by " ," so the label cell ends with a space.
                String dateStatus = LanguageManager.getInstance().getString("dateStatus") + " ,"
                        + mheader.dateStatus + "\r\n";
                String callStatus = LanguageManager.getInstance().getString("callStatus") + ","
                        + mheader.callStatus + "\r\n\r\n";
                
                String gps = LanguageManager.getInstance().getString("gps") + "," + mheader.gps
                        + "\r\n";
                String gpsSpeed = LanguageManager.getInstance().getString("gpsSpeed") + ","
                        + mheader.gpsSpeed + "\r\n";
                String network_name = LanguageManager.getInstance().getString("network_name") + ","
                        + mheader.network_name + "\r\n";
                
                String serverString = LanguageManager.getInstance().getString("server") + ","
                        + mheader.server + "\r\n";
                String innerIpString = LanguageManager.getInstance().getString("localIp") + ","
                        + mheader.localIp + "\r\n";
                String extIpString = LanguageManager.getInstance().getString("publicIp") + ","
                        + mheader.publicIp + "\r\n";
                String macString = LanguageManager.getInstance().getString("macAddr") + ","
                        + mheader.macAddr + "\r\n\r\n";
                
                // The order of this concatenation is the order of lines in the header block.
                String logo = time + Model + SystemType + MobileVersion + firmware + manufacturer + imei + cpu +
                
                resolution + storage + baseVersion + coreVersion + logVersion + insideCode + operatorRealName + simSerialnum
                        + imsi +
                        
                        wl1xqxx + wl2xqxx +
                        
                        wl1wlzs + wl1xhqd + wl1sinr + wl2wlzs + wl2xhqd + wl2sinr + wifirssi + nwStatus + romingStatus
                        + serviceStatus + dateStatus + callStatus +
                        
                        gps + gpsSpeed + network_name + serverString + innerIpString + extIpString + macString;
                
                // The header block goes to the same append stream through the inherited
                // gb2312Write helper.
                gb2312Write(logo, fp);
                
                // 标题头
                sb.append(LanguageManager.getInstance().getString("time") + ",");
                // The title row lists columns in the same order the data rows fill them: time;
                // cell info (isvillage); network, signal and traffic (isdischarge); battery,
                // storage and CPU (isconsum); GPS (isvillage again); per-package groups
                // (isitemconsum); then local and public IP. Changing one side without the other
                // shifts every later column.
                if (TestSettings.MonitorSetting.isvillage)
                {
                    
                    sb.append(LanguageManager.getInstance().getString("network") + "(1)"
                            + LanguageManager.getInstance().getString("cellinfo") + ","
                            + LanguageManager.getInstance().getString("network") + "(2)"
                            + LanguageManager.getInstance().getString("cellinfo") + ",");
                }
                
                String upstring = LanguageManager.getInstance().getString("up");
                String downstring = LanguageManager.getInstance().getString("down");
                // Suffix for traffic columns, e.g. with labels "Up" and "Down" it gives
                // "(Up/Down)".
                String updownstring = "(" + upstring + "/" + downstring + ")";
                
                if (TestSettings.MonitorSetting.isdischarge)
                {
                    // isdischarge adds 13 columns, 6 here and 7 below. The data row fills them
                    // with network 1/2, signal 1/2, SINR 1/2, SSID, Wi-Fi signal, current network
                    // and four traffic cells.
                    sb.append(LanguageManager.getInstance().getString("network") + "(1)"
                            + LanguageManager.getInstance().getString("netWorkType") + ","
                            + LanguageManager.getInstance().getString("network") + "(2)"
                            + LanguageManager.getInstance().getString("netWorkType") + ","
                            + LanguageManager.getInstance().getString("network") + "(1)"
                            + LanguageManager.getInstance().getString("rssi") + ","
                            + LanguageManager.getInstance().getString("network") + "(2)"
                            + LanguageManager.getInstance().getString("rssi") + ","
                            + LanguageManager.getInstance().getString("network") + "(1)"
                            + LanguageManager.getInstance().getString("sinr") + ","
                            + LanguageManager.getInstance().getString("network") + "(2)"
                            + LanguageManager.getInstance().getString("sinr") + ",");
                    
                    sb.append("SSID" + "," + LanguageManager.getInstance().getString("wifisignal")
                            + "," + LanguageManager.getInstance().getString("netWorkType") + ","
                            + "2G" + updownstring + ",3G" + updownstring + ",4G" + updownstring + ",WIFI"
                            + updownstring + ",");
                    
                }
                if (TestSettings.MonitorSetting.isconsum)
                {
                    sb.append(LanguageManager.getInstance().getString("battery") + ","
                            + LanguageManager.getInstance().getString("storage") + "," + "CPU" + ",");
                    
                }
                
                if (TestSettings.MonitorSetting.isvillage)
                {
                    sb.append(LanguageManager.getInstance().getString("gpsloaction") + ","
                            + LanguageManager.getInstance().getString("gpsSpeed") + ",");
                }
                
                if (TestSettings.MonitorSetting.isitemconsum)
                {
                    // Three columns per configured package, in monitor_parkage order. The row loop
                    // walks the same list in the same order.
                    for (MonitorConsumeItemInfo mic : TestSettings.MonitorSetting.monitor_parkage)
                    {
                        
                        sb.append(mic.getMonitorConsumeName() + LanguageManager.getInstance().getString("memoryUse") + ",");
                        sb.append(mic.getMonitorConsumeName() + LanguageManager.getInstance().getString("cpuUse") + ",");
                        sb.append(mic.getMonitorConsumeName() + LanguageManager.getInstance().getString("bytesUse")
                                + updownstring + ",");
                    }
                    
                }
                
                sb.append(LanguageManager.getInstance().getString("localIp2") + ","
                        + LanguageManager.getInstance().getString("publicIp2"));
                
                // The static flag is cleared after this line, so later flushes skip the header. If
                // an exception is thrown before that point, the flag stays true and the next flush
                // writes the header again into the same appended file.
                gb2312Write(sb.toString() + "\r\n", fp);
                
                // End of Report Title Header
                TestSettings.MonitorSetting.isfirst = false;
            }
            
            /**
             * 具体侦测路径记录与进一步更详细测试信息
             * */
            
            if ((listControl.size() > 0))
            {
                // With an empty list no rows are written; only a pending header and cpuResult can
                // reach the file.
                for (int i = 0; i < listControl.size(); i++)
                {
                    Control con = listControl.get(i);
                    // Fresh per row; it collects one resource entry per configured package for
                    // this Control.
                    List<ConsumptionResourceInfo> resourceinfo = new ArrayList<ConsumptionResourceInfo>();
                    summary = new StringBuffer();
                    summary.append(con.getTime() + ",");
                    
                    if (TestSettings.MonitorSetting.isvillage)
                    {
                        // On an SvLte device, LTE networks write TAC/PCI and then LAC/CID. Other
                        // networks write LAC/CID plus a "--/--" placeholder, so the row still has
                        // two cell columns. Otherwise TAC/PCI and LAC/CID are always written.
                        if (UtilsMethod.isSvLte(mcontext))
                        {
                            
                            if (con.getNetwork().contains("LTE"))
                            {
                                
                                summary.append(con.getTac() + "/" + con.getPci() + "," + con.getLac() + "/" + con.getCid()
                                        + ",");
                            }
                            else
                            {
                                
                                summary.append(con.getLac() + "/" + con.getCid() + "," + "--/--" + ",");
                            }
                            
                        }
                        else
                        {
                            
                            summary.append(con.getTac() + "/" + con.getPci() + "," + con.getLac() + "/" + con.getCid() + ",");
                        }
                        
                    }
                    
                    if (TestSettings.MonitorSetting.isdischarge)
                    {
                        String net1 = "";
                        String net2 = "";
                        String network = con.getNetwork();
                        // A dual value splits at "/", e.g. "LTE/GSM" gives "LTE" and "GSM"; only
                        // the first two parts are used. A value without "/" puts "N/A" in the
                        // second column.
                        if (network.contains("/"))
                        {
                            String[] str = network.split("/");
                            net1 = str[0];
                            net2 = str[1];
                        }
                        else
                        {
                            net1 = network;
                            net2 = "N/A";
                            
                        }
                        summary.append(net1 + "," + net2 + ",");
                        // 取了mobilesignel
                        if (con.getNetwork().contains("LTE"))
                        {
                            
                            // The LTE test looks at the whole network string, so "GSM/LTE" also
                            // writes the LTE signal in the second column.
                            summary.append(con.getMobilesignel() + "," + con.getLtesignal() + ",");
                        }
                        else
                        {
                            
                            summary.append(con.getMobilesignel() + "," + "N/A" + ",");
                        }
                        
                        String sinr = con.getSinr();
                        String sinr1 = "";
                        String sinr2 = "";
                        // split takes a regex, so the pipe is escaped, e.g. "12|-3" gives "12" and
                        // "-3". Without a pipe both SINR cells stay empty. getSinr must not return
                        // null.
                        if (sinr.contains("|"))
                        {
                            sinr1 = sinr.split("\\|")[0];
                            sinr2 = sinr.split("\\|")[1];
                        }
                        
                        summary.append(sinr1 + "," + sinr2 + ",");
                        
                        // Only the first row this object writes gets "0.00B/0.00B" in all four
                        // traffic columns; later rows use the Control's discharge getters.
                        if (isfirst)
                        {
                            summary.append(con.getSsid() + "," + con.getWifisignel() + "," + con.getLocalCurrentNet() + ","
                                    + "0.00B/0.00B" + "," + "0.00B/0.00B" + "," + "0.00B/0.00B" + "," + "0.00B/0.00B"
                                    + ",");
                        }
                        else
                        {
                            summary = summary.append(con.getSsid() + "," + con.getWifisignel() + "," + con.getLocalCurrentNet()
                                    + "," + con.getDischarge2g() + "," + con.getDischarge3g() + "," + con.getDischargeLte()
                                    + "," + con.getDischargeWifi() + ",");
                        }
                        
                    }
                    if (TestSettings.MonitorSetting.isconsum)
                    {
                        // Battery, storage and CPU are read straight from public fields of
                        // Control.
                        summary = summary.append(con.quantity + "," + con.storage + "," + con.cpu + ",");
                    }
                    
                    if (TestSettings.MonitorSetting.isvillage)
                    {
                        summary = summary.append(con.getGps() + "," + con.getGpsSpeed() + ",");
                    }
                    
                    if (TestSettings.MonitorSetting.isitemconsum)
                    {
                        // Resource entries are matched to each configured package by exact package
                        // name. Every match is added, so two entries with the same package name
                        // produce six cells for that package and shift the columns after it.
                        for (MonitorConsumeItemInfo mci : TestSettings.MonitorSetting.monitor_parkage)
                        {
                            
                            boolean found = false;
                            for (ConsumptionResourceInfo resouceinfo : con.getResource())
                            {
                                if ((resouceinfo.getPackageName().equals(mci.getMonitorConsumePackageName())))
                                {
                                    
                                    found = true;
                                    resourceinfo.add(resouceinfo);
                                    
                                }
                            }
                            // With no match, a zero-valued entry keeps the three cells for that
                            // package in place.
                            if (found == false)
                            {
                                ConsumptionResourceInfo newcri = new ConsumptionResourceInfo();
                                newcri.setMemory("0B");
                                newcri.setCpu("0%");
                                newcri.setNoramlFlow("0/0");
                                newcri.setWifiFlow("0/0");
                                resourceinfo.add(newcri);
                                
                            }
                            
                        }
                        // Each collected entry writes memory, CPU and a traffic pair. Outside the
                        // first row, the traffic pair is the download value, then "/", then the
                        // upload value, each formatted by Formatter.formatFileSize.
                        for (ConsumptionResourceInfo consumptionResourceInfo : resourceinfo)
                        {
                            summary.append(consumptionResourceInfo.getMemory() + ",");
                            summary.append(consumptionResourceInfo.getCpu() + ",");
                            if (isfirst)
                            {
                                summary.append("0.00B/0.00B,");
                            }
                            else
                            {
                                summary.append(Formatter.formatFileSize(mcontext, consumptionResourceInfo.getDischargedown())
                                        + "/"
                                        + Formatter.formatFileSize(mcontext, consumptionResourceInfo.getDischargeup()) + ",");
                            }
                            
                        }
                    }
                    // Cleared after the first row regardless of which column groups are enabled.
                    isfirst = false;
                    
                    // Each row ends with a trailing comma after the external IP, then "\r\n".
                    summary = summary.append(con.getLoaclIp() + "," + con.getExternalIP() + ",");
                    
                    summary = summary.append("\r\n");
                    gb2312Write(summary.toString(), fp);
                    
                    // Keeps only the latest row's value; earlier rows are overwritten.
                    discharge = con.getDischarge2g();
                }
            }
            
            // 写入没一次最後記錄的CPU使用率
            // cpuResult is appended after all rows as given, with no added separator or line
            // break. It is written on every flush that has a non-empty value.
            if (!(cpuResult == null || "".equals(cpuResult)))
            {
                
                // Written after the rows. Because reset does not clear cpuResult, the same text is
                // written again on the next flush unless setlist replaces it.
                gb2312Write(cpuResult, fp);
                
            }
            
        }
        catch (FileNotFoundException e)
        {
            // Failures are printed and swallowed; the caller gets no sign that the write failed,
            // and rows written before the failure stay in the file.
            e.printStackTrace();
        }
        catch (IOException e1)
        {
            // Same handling for I/O errors, including those thrown by createNewFile or by the
            // writes.
            e1.printStackTrace();
        }
        finally
        {
            // flush and close each have their own try, so a failing flush still lets close run.
            // Errors from both are ignored.
            if (fp != null)
            {
                try
                {
                    fp.flush();
                    
                }
                catch (IOException ioException)
                {
                }
                try
                {
                    fp.close();
                    
                }
                catch (IOException ioException)
                {
                }
            }
        }
    }
    
    /**
     * Does nothing for this report type.
     */
    @Override
    public void readDetailFile(long switch_id)
    {
    }
    
    @Override
    public void reset()
    {
        // listControl is the caller's list from setlist, so the caller sees it emptied too.
        // cpuResult and both first-row flags are left as they are.
        msumTitle.clear();// 清空记录存档列表
        if (listControl != null)
            listControl.clear();
    }
}
