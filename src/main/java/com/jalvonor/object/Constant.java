/*
 * Shared request codes, and the intent extra key, used for QR code scanning and its camera and
 * storage permission requests.
 */
package com.jalvonor.object;

public class Constant {
    public static final String QRCODE_INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    //扫描二维码请求
    public static final int QRCODE_REQ_QR_CODE = 11002;
    //调用 camera 权限请求
    public static final int QRCODE_REQ_PERM_CAMERA = 11003;
    //调用外部存储权限请求
    public static final int QRCODE_REQ_PERM_EXTERNAL_STORAGE = 11004;
}
