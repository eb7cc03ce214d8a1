/*
 * Sends HTTP requests with OkHttp through one static client whose cookie jar keeps cookies in
 * memory per host, so a session set up by one request, such as a login, goes along with all later
 * requests to that host. Relative paths are prefixed with the server address. execute and bytes
 * turn connection errors, malformed addresses and non-2xx answers into NetworkConnectionException
 * and close each response. The public request methods differ only in HTTP method, body and how the
 * answer bytes are decoded.
 */
package com.pelralin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvonor.service.NetworkConnectionException;
import com.pelralin.app.LRAppApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：相对路径接在服务器地址后；所有请求共用一个会话（Cookie）
 */
public class NetUtil {

	/** 仪器注册等公共接口的地址前缀：空，即用户设置的服务器地址 */
	public static final String CHECK_URLDRAGON = "";
	/** 错误日志地址，随服务器地址设置 */
	public static String ERROR_COLLECTION_URL = "";

	public static final MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

	/** 会话 Cookie：主机 → (名称 → Cookie) */
	private static final Map<String, Map<String, Cookie>> cookies = new HashMap<String, Map<String, Cookie>>();

	/**
	 * Built once for all requests; connecting times out after 30 seconds and reading after 60.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.cookieJar(new CookieJar() {
				@Override
				public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
					Map<String, Cookie> host = cookies.get(url.host());
					if (host == null) {
						host = new HashMap<String, Cookie>();
						cookies.put(url.host(), host);
					}
					for (Cookie cookie : list) {
						// A cookie with the same name replaces the earlier one, whatever its path
						// or expiry.
						host.put(cookie.name(), cookie);
					}
				}

				@Override
				public synchronized List<Cookie> loadForRequest(HttpUrl url) {
					Map<String, Cookie> host = cookies.get(url.host());
					// Returns a copy, so later changes to the map do not reach a request that is
					// already under way.
					return host == null ? new ArrayList<Cookie>() : new ArrayList<Cookie>(host.values());
				}
			}).build();

	private static String url(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// No separator is added, so the server address must end where the path begins, for example
		// with a slash when the path has none.
		return LRAppApplication.getServiceUrl() + path;
	}

	private static Response execute(Request request) throws NetworkConnectionException {
		Response response;
		try {
			response = client.newCall(request).execute();
		} catch (IOException | IllegalArgumentException e) {
			// IllegalArgumentException is caught along with IOException, and both reach callers as
			// NetworkConnectionException carrying the cause's message.
			throw new NetworkConnectionException("网络连接失败：" + e.getMessage());
		}
		if (!response.isSuccessful()) {
			// Closed before throwing, because the caller never receives this response.
			response.close();
			throw new NetworkConnectionException("网络请求失败：" + response.code());
		}
		return response;
	}

	private static byte[] bytes(Request request) throws NetworkConnectionException {
		Response response = execute(request);
		try {
			return response.body().bytes();
		} catch (IOException e) {
			throw new NetworkConnectionException("网络连接失败：" + e.getMessage());
		} finally {
			// Runs on success and on a failed read alike, so the connection is released either
			// way.
			response.close();
		}
	}

	private static Request.Builder request(String path) throws NetworkConnectionException {
		try {
			return new Request.Builder().url(url(path));
		} catch (IllegalArgumentException e) {
			// Request.Builder.url rejects text that does not parse as an HTTP or HTTPS URL.
			throw new NetworkConnectionException("服务器地址错误：" + path);
		}
	}

	/** POST 表单或 JSON 文本，返回应答文本 */
	public static String postData(String body, String path) throws NetworkConnectionException {
		return new String(bytes(request(path).post(RequestBody.create(mediaType, body)).build()), StandardCharsets.UTF_8);
	}

	/** 上传文件（表单字段 file），返回应答文本 */
	public static String upload(File file, String path) throws NetworkConnectionException {
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
				.build();
		return new String(bytes(request(path).post(body).build()), StandardCharsets.UTF_8);
	}

	public static Bitmap getImageFromUrl(String path) throws NetworkConnectionException {
		byte[] data = bytes(request(path).get().build());
		// Returns null when the bytes are not an image BitmapFactory can decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 服务器保存的图片值转为图片地址 */
	public static String getImageURL(String value) {
		// Absolute addresses come back unchanged; anything else is joined to the server address.
		return url(value);
	}

	public static String getStringData(String url) throws NetworkConnectionException {
		return new String(getByteData(url), StandardCharsets.UTF_8);
	}

	public static byte[] getByteData(String url) throws NetworkConnectionException {
		return bytes(request(url).get().build());
	}

	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False when the service is unavailable, when no network is active, or when the active
		// network is not connected.
		return info != null && info.isConnected();
	}
}
