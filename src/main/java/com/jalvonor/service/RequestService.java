/*
 * Declares the server calls. Each one returns an ApiResult whose isSuccessful tells the caller
 * whether to read data or msg, apart from sendErrorLog and the two download methods, which return
 * nothing; downLoadFile reports through an OkHttp Callback instead.
 */
package com.jalvonor.service;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.LbyGoujianObject;

import okhttp3.Callback;

/**
 * 服务器请求接口
 */
public interface RequestService {

	ApiResult login(String user, String passwd);

	ApiResult uploadLbyGoujian(LbyGoujianObject lbyGoujianObject);

	ApiResult uploadGjyGoujian(GjyGoujianObject gjyGoujianObject);

	ApiResult uploadGoujian(GoujianObject goujianObject);

	/**
	 * GongchengThread passes its customId as keyword, and the Gjy and Lby variants take the same
	 * three arguments.
	 */
	ApiResult getGongcheng(String keyword, String wtbh, String gcmc);

	ApiResult getGjyGongcheng(String keyword, String wtbh, String gcmc);

	ApiResult getLbyGongcheng(String keyword, String wtbh, String gcmc);

	/**
	 * BluetoothService admits and stores a device only when this result is successful.
	 */
	ApiResult checkHtyInfo(String htyBianhao, String htyMac);

	ApiResult getGjyGoujianByWtbh(String wtbh);

	ApiResult getGjyWtbhList();

	ApiResult uploadImage(String filePath);

	ApiResult getLbyGoujianByWtbh(String wtbh);

	ApiResult getLbyWtbhList();

	ApiResult sendPhoneCode(String phone, String msgCode);

	ApiResult userRegister(String phone, String company, String passwd, String phoneCode);

	ApiResult caiyanglog(String username, String qrcode, double jd, double wd);

	ApiResult queryBanners();

	void sendErrorLog(String content);

	void downLoadAppServerVersionCode(String url);

	void downLoadFile(String url, Callback callback);
}
