/*
 * Holds application settings as one serializable object: report and print choices, correction
 * modes, display toggles, permission flags, connection settings, remembered login text and a
 * signature path template. Most choices are kept as separate booleans with one getter and one
 * setter each, and nothing in the class links related flags, so any combination can be stored.
 * Defaults come only from field initializers and the constructor, which run for new instances but
 * not when an instance is restored by Java deserialization.
 */
package com.jalvonor.object;

import java.io.Serializable;

/**
 * 系统配置类
 */
public class SystemConfigObject implements Serializable {
    /**
     * Fixed stream version; changing it makes Java serialization refuse data written under the old
     * value.
     */
    private static final long serialVersionUID = -30611551450828970L;
    /**
     * 签名目录，$$$表示要替换的部分
     */
    private String signaturePath = "report/签名/$$$.jpg";
    /**
     * htzcbf starts true here and is set true again by the constructor, while htzgsf starts false;
     * nothing keeps exactly one of the two true.
     */
    private boolean htzcbf = true;
    private boolean htzgsf;
    private String port;
    /**
     * New instances start at 115200; setBaudRate stores any int without checking it.
     */
    private int baudRate = 115200;
    /**
     * This pair is two independent fields, so both or neither may be true; the same holds for the
     * other show/notShow and can/canNot pairs below.
     */
    private boolean showOriginalValue; //显示原始值
    private boolean notShowOriginalValue; //不显示原始值
    /**
     * serverIP is free text and serverPort an int defaulting to 0; neither is validated here.
     */
    private String serverIP;
    private int serverPort;
    /**
     * rememberName and rememberPwd are stored and returned as given, with null as the default.
     */
    private String rememberName;
    private String rememberPwd;
    private boolean canRandomThsd;
    private boolean canNotRandomThsd;
    /**
     * 显示标准差
     */
    private boolean showBzc;
    /**
     * 不显示标准差
     */
    private boolean notShowBzc;
    /**
     * showDrsj and notShowDrsj follow the same pattern; reading one tells nothing about the other.
     */
    private boolean showDrsj;
    private boolean notShowDrsj;
    /**
     * Three correction-mode flags stored separately; the class allows several or none of them to
     * be true at once.
     */
    private boolean xiuzhengByXiuzhengliang; //根据修正量修正
    private boolean xizhengByxiuzhengxishu; //根据修正系数修正
    private boolean xiuzhengBylingqi; //根据龄期修正
    /**
     * Six export format flags that all start false, so none is chosen by default.
     */
    private boolean reportExportFormat1;
    private boolean reportExportFormat2;
    private boolean reportExportFormat3;
    private boolean reportExportFormat4;
    private boolean reportExportFormat5;
    private boolean reportExportFormat6;
    private String reportPath;
    /**
     * canRandomHuitanzhi and canNotRandomHuitanzhi both start false, so a new config has neither
     * set.
     */
    private boolean canRandomHuitanzhi;
    private boolean canNotRandomHuitanzhi;
    /**
     * The tanhua and ceiqu permissions each have a plain flag and a ByAdmin flag; only ceiqu also
     * has a canNot flag, and all five start false.
     */
    private boolean canUpdateTanhua; //更新碳化
    private boolean canUpdateTanhuaByAdmin;
    private boolean canUpdateCeiqu;
    private boolean canUpdateCeiquByAdmin;
    private boolean canNotUpdateCeiqu;
    /**
     * The horizontal and vertical report flags both start false, so a new config has neither
     * layout selected until one is set.
     */
    private boolean reportType_h; //横向报表
    private boolean reportType_v; //竖向报表
    /**
     * yuanshijiludian_h and yuanshijiludian_w are independent booleans with no link to
     * reportType_h and reportType_v.
     */
    private boolean yuanshijiludian_h;
    private boolean yuanshijiludian_w;
    /**
     * These five print flags each default to false, so all start unset.
     */
    private boolean printPilang1;
    private boolean printBaogao; //打印报告单
    private boolean printPiliang; //打印批量
    private boolean printQiangdujisuanbiao; //打印强度计算表
    private boolean printYuanshijiludan; //打印原始记录单

    /**
     * Sets htzcbf to true, the same as its initializer, so each new instance starts with htzcbf
     * true.
     */
    public SystemConfigObject() {
        this.htzcbf = true;
    }

    public boolean getCanUpdateTanhua() {
        return canUpdateTanhua;
    }
    public void setCanUpdateTanhua(boolean canUpdateTanhua) {
        this.canUpdateTanhua = canUpdateTanhua;
    }
    public boolean getReportType_h() {
        return reportType_h;
    }
    public void setReportType_h(boolean reportType_h) {
        this.reportType_h = reportType_h;
    }
    public boolean getReportType_v() {
        return reportType_v;
    }
    public void setReportType_v(boolean reportType_v) {
        this.reportType_v = reportType_v;
    }
    public boolean getPrintYuanshijiludan() {
        return printYuanshijiludan;
    }
    public void setPrintYuanshijiludan(boolean printYuanshijiludan) {
        this.printYuanshijiludan = printYuanshijiludan;
    }
    public boolean getPrintQiangdujisuanbiao() {
        return printQiangdujisuanbiao;
    }
    public void setPrintQiangdujisuanbiao(boolean printQiangdujisuanbiao) {
        this.printQiangdujisuanbiao = printQiangdujisuanbiao;
    }
    public boolean getPrintPiliang() {
        return printPiliang;
    }
    public void setPrintPiliang(boolean printPiliang) {
        this.printPiliang = printPiliang;
    }
    public boolean getPrintBaogao() {
        return printBaogao;
    }
    public void setPrintBaogao(boolean printBaogao) {
        this.printBaogao = printBaogao;
    }
    public boolean getPrintPilang1() {
        return printPilang1;
    }
    public void setPrintPilang1(boolean printPilang1) {
        this.printPilang1 = printPilang1;
    }
    public boolean getYuanshijiludian_h() {
        return yuanshijiludian_h;
    }
    public void setYuanshijiludian_h(boolean yuanshijiludian_h) {
        this.yuanshijiludian_h = yuanshijiludian_h;
    }
    public boolean getYuanshijiludian_w() {
        return yuanshijiludian_w;
    }
    public void setYuanshijiludian_w(boolean yuanshijiludian_w) {
        this.yuanshijiludian_w = yuanshijiludian_w;
    }
    public boolean getCanUpdateCeiqu() {
        return canUpdateCeiqu;
    }
    public void setCanUpdateCeiqu(boolean canUpdateCeiqu) {
        this.canUpdateCeiqu = canUpdateCeiqu;
    }
    public boolean getCanUpdateCeiquByAdmin() {
        return canUpdateCeiquByAdmin;
    }
    public void setCanUpdateCeiquByAdmin(boolean canUpdateCeiquByAdmin) {
        this.canUpdateCeiquByAdmin = canUpdateCeiquByAdmin;
    }
    public boolean getCanNotUpdateCeiqu() {
        return canNotUpdateCeiqu;
    }
    public void setCanNotUpdateCeiqu(boolean canNotUpdateCeiqu) {
        this.canNotUpdateCeiqu = canNotUpdateCeiqu;
    }
    public boolean getCanUpdateTanhuaByAdmin() {
        return canUpdateTanhuaByAdmin;
    }
    public void setCanUpdateTanhuaByAdmin(boolean canUpdateTanhuaByAdmin) {
        this.canUpdateTanhuaByAdmin = canUpdateTanhuaByAdmin;
    }
    public boolean getCanRandomHuitanzhi() {
        return canRandomHuitanzhi;
    }
    public boolean getCanNotRandomHuitanzhi() {
        return canNotRandomHuitanzhi;
    }
    public void setCanRandomHuitanzhi(boolean canRandomHuitanzhi) {
        this.canRandomHuitanzhi = canRandomHuitanzhi;
    }
    public void setCanNotRandomHuitanzhi(boolean canNotRandomHuitanzhi) {
        this.canNotRandomHuitanzhi = canNotRandomHuitanzhi;
    }
    public boolean getReportExportFormat1() {
        return reportExportFormat1;
    }
    public void setReportExportFormat1(boolean reportExportFormat1) {
        this.reportExportFormat1 = reportExportFormat1;
    }
    public boolean getReportExportFormat2() {
        return reportExportFormat2;
    }
    public void setReportExportFormat2(boolean reportExportFormat2) {
        this.reportExportFormat2 = reportExportFormat2;
    }
    public boolean getReportExportFormat3() {
        return reportExportFormat3;
    }
    public void setReportExportFormat3(boolean reportExportFormat3) {
        this.reportExportFormat3 = reportExportFormat3;
    }
    public boolean getReportExportFormat4() {
        return reportExportFormat4;
    }
    public void setReportExportFormat4(boolean reportExportFormat4) {
        this.reportExportFormat4 = reportExportFormat4;
    }
    public boolean getReportExportFormat5() {
        return reportExportFormat5;
    }
    public void setReportExportFormat5(boolean reportExportFormat5) {
        this.reportExportFormat5 = reportExportFormat5;
    }
    public boolean getReportExportFormat6() {
        return reportExportFormat6;
    }
    public void setReportExportFormat6(boolean reportExportFormat6) {
        this.reportExportFormat6 = reportExportFormat6;
    }
    public String getReportPath() {
        return reportPath;
    }
    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }
    public boolean getXiuzhengByXiuzhengliang() {
        return xiuzhengByXiuzhengliang;
    }
    public void setXiuzhengByXiuzhengliang(boolean xiuzhengByXiuzhengliang) {
        this.xiuzhengByXiuzhengliang = xiuzhengByXiuzhengliang;
    }
    public boolean getXizhengByxiuzhengxishu() {
        return xizhengByxiuzhengxishu;
    }
    public void setXiuzhengBylingqi(boolean xiuzhengBylingqi) {
        this.xiuzhengBylingqi = xiuzhengBylingqi;
    }
    public boolean getXiuzhengBylingqi() {
        return xiuzhengBylingqi;
    }
    public void setXizhengByxiuzhengxishu(boolean xizhengByxiuzhengxishu) {
        this.xizhengByxiuzhengxishu = xizhengByxiuzhengxishu;
    }
    /**
     * Returns the path with $$$ still in it; no substitution happens in this class.
     */
    public String getSignaturePath() {
        return signaturePath;
    }
    public String getPort() {
        return port;
    }
    public void setPort(String port) {
        this.port = port;
    }
    public int getBaudRate() {
        return baudRate;
    }
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }
    public boolean getShowOriginalValue() {
        return showOriginalValue;
    }
    public void setShowOriginalValue(boolean showOriginalValue) {
        this.showOriginalValue = showOriginalValue;
    }
    public boolean getNotShowOriginalValue() {
        return notShowOriginalValue;
    }
    public void setNotShowOriginalValue(boolean notShowOriginalValue) {
        this.notShowOriginalValue = notShowOriginalValue;
    }
    public String getServerIP() {
        return serverIP;
    }
    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }
    public int getServerPort() {
        return serverPort;
    }
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }
    public String getRememberName() {
        return rememberName;
    }
    public void setRememberName(String rememberName) {
        this.rememberName = rememberName;
    }
    public String getRememberPwd() {
        return rememberPwd;
    }
    public void setRememberPwd(String rememberPwd) {
        this.rememberPwd = rememberPwd;
    }
    public boolean getCanRandomThsd() {
        return canRandomThsd;
    }
    public void setCanRandomThsd(boolean canRandomThsd) {
        this.canRandomThsd = canRandomThsd;
    }
    public boolean getCanNotRandomThsd() {
        return canNotRandomThsd;
    }
    public void setCanNotRandomThsd(boolean canNotRandomThsd) {
        this.canNotRandomThsd = canNotRandomThsd;
    }
    public boolean getShowBzc() {
        return showBzc;
    }
    public void setShowBzc(boolean showBzc) {
        this.showBzc = showBzc;
    }
    public boolean getNotShowBzc() {
        return notShowBzc;
    }
    public void setShowDrsj(boolean showDrsj) {
        this.showDrsj = showDrsj;
    }
    public boolean getShowDrsj() {
        return showDrsj;
    }
    public void setNotShowDrsj(boolean notShowDrsj) {
        this.notShowDrsj = notShowDrsj;
    }
    public boolean getNotShowDrsj() {
        return notShowDrsj;
    }
    public void setNotShowBzc(boolean notShowBzc) {
        this.notShowBzc = notShowBzc;
    }
    /**
     * Returns true for a new instance because both the initializer and the constructor set it.
     */
    public boolean getHtzcbf() {
        return htzcbf;
    }
    public void setHtzcbf(boolean htzcbf) {
        this.htzcbf = htzcbf;
    }
    /**
     * Returns false for a new instance, as htzgsf has no initializer.
     */
    public boolean getHtzgsf() {
        return htzgsf;
    }
    public void setHtzgsf(boolean htzgsf) {
        this.htzgsf = htzgsf;
    }
}
