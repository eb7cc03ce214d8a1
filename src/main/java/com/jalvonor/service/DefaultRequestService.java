/*
 * Wraps the app's server calls. Most methods URL-encode their arguments into a form body, post it
 * through NetUtil to an endpoint path, parse the reply as a JSON object and copy its successful
 * and msg fields into an ApiResult. A network exception becomes a failed result carrying the
 * exception message, and a reply that cannot be parsed becomes a failed result with a fixed
 * message. The three upload methods first push each non-blank local photo through uploadImage and
 * overwrite the photo path with the server's value, then serialize the record with the matching
 * goujian2str overload. The last three methods skip NetUtil and enqueue asynchronous OkHttp calls
 * on a new client.
 */
package com.jalvonor.service;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.Banner;
import com.jalvonor.object.CeiquObject;
import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.LbyCeDianObject;
import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.util.StringUtil;
import com.pelralin.AccountHelper;
import com.pelralin.app.LRAppApplication;
import com.pelralin.database.Gongcheng;
import com.pelralin.model.LRDevice;
import com.pelralin.model.User;
import com.pelralin.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.pelralin.json.JSONArray;
import org.pelralin.json.JSONException;
import org.pelralin.json.JSONObject;

/**
 * 请求数据处理者
 */
public class DefaultRequestService implements RequestService {
    private static final String TAG = DefaultRequestService.class.getName();

    /**
     * Posts the credentials to api/public/login.htm and, on success, builds a User from the
     * reply's data object. The data object must carry userAccount, userName, customId, userId and
     * wtbh, because getString and getLong throw JSONException when a key is missing, and that
     * throw happens outside the try blocks. A reply with successful false returns before data is
     * read, so only msg is filled.
     */
    @Override
    public ApiResult login(String user, String passwd) {
        // Each value goes through formValue, so a password such as "a&b=c" is sent as "a%26b%3Dc"
        // and cannot split into extra form fields.
        String formData = "user=" + formValue(user) + "&passwd=" + formValue(passwd);
        String ret = null;
        try {
            // The endpoint is passed as a bare path, unlike checkHtyInfo, caiyanglog and
            // queryBanners, which put NetUtil.CHECK_URLDRAGON in front of theirs.
            ret = NetUtil.postData(formData, "api/public/login.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            // Text that is not a JSON object ends here as a failed result with the fixed message,
            // so callers can't tell a garbled reply from one the server rejected.
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("登录失败，可能是网络请求失败");
        }
        ApiResult result = new ApiResult();
        // optBoolean yields false when the key is absent, so a reply without "successful" is
        // treated as a failed login and keeps whatever msg it had.
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        if (!result.isSuccessful()) {
            return result;
        }
        User userObject = new User();
        JSONObject data = json.getJSONObject("data");
        userObject.setUserAccount(data.getString("userAccount"));
        userObject.setUserName(data.getString("userName"));
        userObject.setCustomId(data.getLong("customId"));//客户ID
        userObject.setUserId(data.getLong("userId"));
        userObject.setWtbh(data.getString("wtbh"));
        // The stored password is the plain argument, not anything the server returns. The token is
        // read with optString, so a reply without it leaves the cookie as an empty string rather
        // than throwing.
        userObject.setUserPass(passwd);
        userObject.setCookie(data.optString("token"));//token
        result.setData(userObject);
        return result;
    }

    /**
     * Mutates the passed record: each non-blank photo path is replaced by the server's value
     * before the record is sent. If photo 2 fails, photo 1 has already been rewritten and the
     * record itself is never posted. Photos go first so that the JSON built by goujian2str carries
     * server paths instead of local file paths.
     */
    @Override
    public ApiResult uploadLbyGoujian(LbyGoujianObject lbyGoujianObject) {
        //上传图片，更新图片地址
        if (StringUtil.isNotBlank(lbyGoujianObject.getPhotoPath1())) {
            // uploadImage returns success with data "" when the local file does not exist, so a
            // stale path such as a deleted file becomes an empty path here instead of stopping the
            // upload.
            ApiResult result = uploadImage(lbyGoujianObject.getPhotoPath1());
            if (!result.isSuccessful()) {
                return result;
            } else {
                lbyGoujianObject.setPhotoPath1(result.getData().toString());
            }
        }
        if (StringUtil.isNotBlank(lbyGoujianObject.getPhotoPath2())) {
            ApiResult result = uploadImage(lbyGoujianObject.getPhotoPath2());
            if (!result.isSuccessful()) {
                return result;
            } else {
                lbyGoujianObject.setPhotoPath2(result.getData().toString());
            }
        }
        if (StringUtil.isNotBlank(lbyGoujianObject.getPhotoPath3())) {
            ApiResult result = uploadImage(lbyGoujianObject.getPhotoPath3());
            if (!result.isSuccessful()) {
                return result;
            } else {
                lbyGoujianObject.setPhotoPath3(result.getData().toString());
            }
        }

        String ret = null;
        try {
            // The whole record is serialized and URL-encoded into a single form field named json.
            // UTF-8 is always supported by Java, so the encoding exception caught below cannot
            // arise in practice but must still be handled.
            String formData = "json=" + URLEncoder.encode(this.goujian2str(lbyGoujianObject), "UTF-8");
            ret = NetUtil.postData(formData, "api/lby_upload.htm");
        } catch (NetworkConnectionException | UnsupportedEncodingException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        // Only successful and msg are copied back; the reply's data, if any, is ignored.
        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        return result;
    }

    /**
     * Same three-photo-then-record sequence as uploadLbyGoujian, using the GjyGoujianObject
     * serializer and posting to api/gjy_upload.htm. The record is mutated in place in the same
     * way.
     */
    @Override
    public ApiResult uploadGjyGoujian(GjyGoujianObject gjyGoujianObject) {
        //上传图片，更新图片地址
        if (StringUtil.isNotBlank(gjyGoujianObject.getPhotoPath1())) {
            ApiResult result = uploadImage(gjyGoujianObject.getPhotoPath1());
            if (!result.isSuccessful()) {
                return result;
            } else {
                gjyGoujianObject.setPhotoPath1(result.getData().toString());
            }
        }
        if (StringUtil.isNotBlank(gjyGoujianObject.getPhotoPath2())) {
            ApiResult result = uploadImage(gjyGoujianObject.getPhotoPath2());
            if (!result.isSuccessful()) {
                return result;
            } else {
                gjyGoujianObject.setPhotoPath2(result.getData().toString());
            }
        }
        if (StringUtil.isNotBlank(gjyGoujianObject.getPhotoPath3())) {
            ApiResult result = uploadImage(gjyGoujianObject.getPhotoPath3());
            if (!result.isSuccessful()) {
                return result;
            } else {
                gjyGoujianObject.setPhotoPath3(result.getData().toString());
            }
        }

        String ret = null;
        try {
            String formData = "json=" + URLEncoder.encode(this.goujian2str(gjyGoujianObject), "UTF-8");
            ret = NetUtil.postData(formData, "api/gjy_upload.htm");
        } catch (NetworkConnectionException | UnsupportedEncodingException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        return result;
    }

    /**
     * Same sequence for the plain GoujianObject: photos first, then the public goujian2str that
     * appends the cequArray, posted to api/hty_upload.htm.
     */
    @Override
    public ApiResult uploadGoujian(GoujianObject goujianObject) {
        //上传图片，更新图片地址
        if (StringUtil.isNotBlank(goujianObject.getPhotoPath1())) {
            ApiResult result = uploadImage(goujianObject.getPhotoPath1());
            if (!result.isSuccessful()) {
                return result;
            } else {
                goujianObject.setPhotoPath1(result.getData().toString());
            }
        }
        if (StringUtil.isNotBlank(goujianObject.getPhotoPath2())) {
            ApiResult result = uploadImage(goujianObject.getPhotoPath2());
            if (!result.isSuccessful()) {
                return result;
            } else {
                goujianObject.setPhotoPath2(result.getData().toString());
            }
        }
        if (StringUtil.isNotBlank(goujianObject.getPhotoPath3())) {
            ApiResult result = uploadImage(goujianObject.getPhotoPath3());
            if (!result.isSuccessful()) {
                return result;
            } else {
                goujianObject.setPhotoPath3(result.getData().toString());
            }
        }

        String ret = null;
        try {
            String formData = "json=" + URLEncoder.encode(this.goujian2str(goujianObject), "UTF-8");
            ret = NetUtil.postData(formData, "api/hty_upload.htm");
        } catch (NetworkConnectionException | UnsupportedEncodingException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        return result;
    }

    /**
     * Null gcmc or wtbh is replaced by "" before encoding, because formValue would otherwise send
     * the four letters "null" (String.valueOf(null)), which the server would match as text.
     */
    @Override
    public ApiResult getGongcheng(String keyword, String wtbh, String gcmc) {
        String formData = "gcmc=" + formValue(gcmc == null ? "" : gcmc) + "&wtbh=" + formValue(wtbh == null ? "" : wtbh);
        List<Gongcheng> gongchengList = new ArrayList<>();
        String ret = null;
        try {
            ret = NetUtil.postData(formData, "api/hty_gongcheng.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));

        // The list is parsed whenever data is an array, even when successful is false. Each
        // element needs wtbh and gcmc, since getString throws if either is missing, while a
        // missing id becomes 0 through optLong. With no data array, the result's data is never
        // set.
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                //解析成对象
                Gongcheng gongcheng = new Gongcheng();
                gongcheng.setWtbh(jsonObject.getString("wtbh"));
                gongcheng.setGcmc(jsonObject.getString("gcmc"));
                gongcheng.setId(jsonObject.optLong("id"));
                gongchengList.add(gongcheng);
            }
            result.setData(gongchengList);
        }
        return result;
    }

    /**
     * Same request and parsing as getGongcheng, against api/gjy_gongcheng.htm.
     */
    @Override
    public ApiResult getGjyGongcheng(String keyword, String wtbh, String gcmc) {
        String formData = "gcmc=" + formValue(gcmc == null ? "" : gcmc) + "&wtbh=" + formValue(wtbh == null ? "" : wtbh);
        List<Gongcheng> gongchengList = new ArrayList<>();
        String ret = null;
        try {
            ret = NetUtil.postData(formData, "api/gjy_gongcheng.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));

        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                //解析成对象
                Gongcheng gongcheng = new Gongcheng();
                gongcheng.setWtbh(jsonObject.getString("wtbh"));
                gongcheng.setGcmc(jsonObject.getString("gcmc"));
                gongcheng.setId(jsonObject.optLong("id"));
                gongchengList.add(gongcheng);
            }
            result.setData(gongchengList);
        }
        return result;
    }

    /**
     * Same request and parsing as getGongcheng, against api/lby_gongcheng.htm.
     */
    @Override
    public ApiResult getLbyGongcheng(String keyword, String wtbh, String gcmc) {
        String formData = "gcmc=" + formValue(gcmc == null ? "" : gcmc) + "&wtbh=" + formValue(wtbh == null ? "" : wtbh);
        List<Gongcheng> gongchengList = new ArrayList<>();
        String ret = null;
        try {
            ret = NetUtil.postData(formData, "api/lby_gongcheng.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));

        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                //解析成对象
                Gongcheng gongcheng = new Gongcheng();
                gongcheng.setWtbh(jsonObject.getString("wtbh"));
                gongcheng.setGcmc(jsonObject.getString("gcmc"));
                gongcheng.setId(jsonObject.optLong("id"));
                gongchengList.add(gongcheng);
            }
            result.setData(gongchengList);
        }
        return result;
    }

    /**
     * Posts the device number and MAC to the CHECK_URLDRAGON-prefixed check_device endpoint; the
     * caller gets only successful and msg, with no data.
     */
    @Override
    public ApiResult checkHtyInfo(String htyBianhao, String htyMac) {
        String formData = "htyBianhao=" + formValue(htyBianhao) + "&htyMac=" + formValue(htyMac);
        String ret = null;
        try {
            ret = NetUtil.postData(formData, NetUtil.CHECK_URLDRAGON+"api/public/check_device.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        return result;
    }

    /**
     * Fetches every Gjy record for one wtbh and turns each into a GjyGoujianObject with its x and
     * y measuring-point lists. Almost every field uses opt getters, so a missing number becomes 0
     * (or NaN for optDouble) and a missing string becomes "" instead of throwing.
     */
    @Override
    public ApiResult getGjyGoujianByWtbh(String wtbh) {
        String formData = "wtbh=" + formValue(wtbh);
        String ret = null;
        try {
            ret = NetUtil.postData(formData, "api/gjy_querygj.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        if (!result.isSuccessful()) {
            return result;
        }


        // The empty list is attached before the loop, so a successful reply with no data array
        // still yields an empty list rather than no data.
        JSONArray data = json.optJSONArray("data");
        List<GjyGoujianObject> goujianList = new ArrayList<>();
        result.setData(goujianList);
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                //解析成对象
                GjyGoujianObject goujianObject = new GjyGoujianObject();
                goujianObject.setId(jsonObject.optLong("id"));
                goujianObject.setWtbh(jsonObject.optString("wtbh"));
                goujianObject.setGcmc(jsonObject.optString("gcmc"));
                goujianObject.setSmlx(jsonObject.optInt("smlx"));
                goujianObject.setGjlx(jsonObject.optInt("gjlx"));
                goujianObject.setGjmc(jsonObject.optString("gjmc"));
                goujianObject.setJd(jsonObject.optDouble("jd"));
                goujianObject.setWd(jsonObject.optDouble("wd"));
                goujianObject.setHtyBianhao(jsonObject.optString("htyBianhao"));
                goujianObject.setHtyMac(jsonObject.optString("htyMac"));
                // cjsj arrives as epoch milliseconds and is formatted through
                // StringUtil.formatDate; a missing value becomes Date(0) rather than an error.
                goujianObject.setCjsj(StringUtil.formatDate(new Date(jsonObject.optLong("cjsj"))));
                goujianObject.setPhotoPath1(jsonObject.optString("photoPath1"));
                goujianObject.setPhotoPath2(jsonObject.optString("photoPath2"));
                goujianObject.setPhotoPath3(jsonObject.optString("photoPath3"));
                goujianObject.setPhotoRemark1(jsonObject.optString("photoRemark1"));
                goujianObject.setPhotoRemark2(jsonObject.optString("photoRemark2"));
                goujianObject.setPhotoRemark3(jsonObject.optString("photoRemark3"));
                goujianObject.setZhgl(jsonObject.optDouble("zhgl"));
                goujianObject.setXzjzj(jsonObject.optInt("xzjzj"));
                goujianObject.setXgjzj(jsonObject.optInt("xgjzj"));
                goujianObject.setXsjhd(jsonObject.optInt("xsjhd"));
                goujianObject.setXsmjl(jsonObject.optInt("xsmjl"));
                goujianObject.setXhgs(jsonObject.optInt("xhgs"));
                goujianObject.setXhgl(jsonObject.optDouble("xhgl"));
                goujianObject.setXsjjj(jsonObject.optInt("xsjjj"));
                goujianObject.setYzjzj(jsonObject.optInt("yzjzj"));
                goujianObject.setYgjzj(jsonObject.optInt("ygjzj"));
                goujianObject.setYsjjj(jsonObject.optInt("ysjjj"));
                goujianObject.setYsjhd(jsonObject.optInt("ysjhd"));
                goujianObject.setYhgs(jsonObject.optInt("yhgs"));
                goujianObject.setYhgl(jsonObject.optDouble("yhgl"));

                //照片地址
                String photoPath1 = jsonObject.optString("photoPath1");
                if (StringUtil.isNotBlank(photoPath1)) {
                    goujianObject.setPhotoPath1(NetUtil.getImageURL(photoPath1));
                }
                String photoPath2 = jsonObject.optString("photoPath2");
                if (StringUtil.isNotBlank(photoPath2)) {
                    goujianObject.setPhotoPath2(NetUtil.getImageURL(photoPath2));
                }
                String photoPath3 = jsonObject.optString("photoPath3");
                if (StringUtil.isNotBlank(photoPath3)) {
                    goujianObject.setPhotoPath3(NetUtil.getImageURL(photoPath3));
                }
                goujianObject.setPhotoRemark1(jsonObject.optString("photoRemark1"));
                goujianObject.setPhotoRemark2(jsonObject.optString("photoRemark2"));
                goujianObject.setPhotoRemark3(jsonObject.optString("photoRemark3"));
                // Every record built by this query gets fsbz 1, the same value getLbyGoujianByWtbh
                // assigns.
                goujianObject.setFsbz(1);
                //x测区列表
                {
                    // The x list is created only when the reply has an xcequs array; otherwise the
                    // record's list keeps whatever the new object holds.
                    JSONArray xcequsArray = jsonObject.optJSONArray("xcequs");
                    if (xcequsArray != null) {
                        goujianObject.setXcequs(new ArrayList<>());
                        for (int j = 0; j < xcequsArray.length(); j++) {
                            JSONObject xcequObject = xcequsArray.getJSONObject(j);
                            GjyCeDianObject xcequ = new GjyCeDianObject();
                            xcequ.setId(xcequObject.optLong("id"));
                            xcequ.setHd(xcequObject.optInt("hd"));
                            xcequ.setRow(xcequObject.optInt("row"));
                            xcequ.setWy(xcequObject.optInt("wy"));
                            xcequ.setZj(xcequObject.optInt("zj"));
                            xcequ.setCdbh(xcequObject.optString("cdbh"));
                            // Only the exact string "0" maps to true. "1", "" or a missing key map
                            // to false. goujian2str writes true back as "0", so the two directions
                            // match.
                            xcequ.setHg("0".equals(xcequObject.optString("hg")));
                            xcequ.setHh("0".equals(xcequObject.optString("hh")));
                            xcequ.setIndex(xcequObject.optInt("index"));
                            xcequ.setGoujianId(xcequObject.optLong("goujianId"));
                            goujianObject.getXcequs().add(xcequ);
                        }
                    }
                }
                //y测区列表
                {
                    // The y block reuses the x variable names; the enclosing braces keep the two
                    // sets of locals apart.
                    JSONArray xcequsArray = jsonObject.optJSONArray("ycequs");
                    if (xcequsArray != null) {
                        goujianObject.setYcequs(new ArrayList<>());
                        for (int j = 0; j < xcequsArray.length(); j++) {
                            JSONObject xcequObject = xcequsArray.getJSONObject(j);
                            GjyCeDianObject ycdequ = new GjyCeDianObject();
                            ycdequ.setId(xcequObject.optLong("id"));
                            ycdequ.setHd(xcequObject.optInt("hd"));
                            ycdequ.setRow(xcequObject.optInt("row"));
                            ycdequ.setWy(xcequObject.optInt("wy"));
                            ycdequ.setZj(xcequObject.optInt("zj"));
                            ycdequ.setCdbh(xcequObject.optString("cdbh"));
                            ycdequ.setHg("0".equals(xcequObject.optString("hg")));
                            ycdequ.setHh("0".equals(xcequObject.optString("hh")));
                            ycdequ.setIndex(xcequObject.optInt("index"));
                            ycdequ.setGoujianId(xcequObject.optLong("goujianId"));
                            goujianObject.getYcequs().add(ycdequ);
                        }
                    }
                }
                goujianList.add(goujianObject);
            }
        }
        return result;
    }

    /**
     * Fetches the Gjy wtbh list. A successful reply must carry data as an array of arrays, and
     * only the first element of each inner array is kept. For example [["W1","x"],["W2"]] gives
     * ["W1","W2"].
     */
    @Override
    public ApiResult getGjyWtbhList() {
        String ret = null;
        try {
            ret = NetUtil.postData("", "api/gjy_querywtbh.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        if (!result.isSuccessful()) {
            return result;
        }

        JSONArray data = json.optJSONArray("data");
        List<String> wtbhList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            wtbhList.add(data.getJSONArray(i).getString(0));
        }
        result.setData(wtbhList);
        return result;
    }

    /**
     * Uploads one local file and returns the server's stored path as the result data. A path
     * naming no existing file returns success with "" without any network call, and the upload
     * methods then write that "" into the photo path. A successful reply's data string is the new
     * path; otherwise the reply's msg becomes the failure message.
     */
    @Override
    public ApiResult uploadImage(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return ApiResult.successResult("");
        }
        String ret = null;
        try {
            ret = NetUtil.upload(file, "api/picture_upload.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        return json.optBoolean("successful") ? ApiResult.successResult(json.optString("data")) : ApiResult.failedResult(json.optString("msg"));
    }

    /**
     * Fetches every Lby record for one wtbh. Unlike the Gjy query, id, wtbh, gjmc, sjhd, zxbw,
     * zdhd, zxhd, pjhd and hgl are read with throwing getters, so a record missing any of them
     * raises JSONException out of the method. cjsj is taken already formatted from cjsjStr.
     */
    @Override
    public ApiResult getLbyGoujianByWtbh(String wtbh) {
        String formData = "wtbh=" + formValue(wtbh);
        String ret = null;
        try {
            ret = NetUtil.postData(formData, "api/lby_querygj.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }
        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        if (!result.isSuccessful()) {
            return result;
        }

        JSONArray data = json.optJSONArray("data");
        List<LbyGoujianObject> goujianList = new ArrayList<>();
        result.setData(goujianList);
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                //解析成对象
                LbyGoujianObject lbyGoujianObject = new LbyGoujianObject();
                lbyGoujianObject.setId(jsonObject.getLong("id"));
                lbyGoujianObject.setGcmc(jsonObject.optString("gcmc"));
                lbyGoujianObject.setWtbh(jsonObject.getString("wtbh"));
                lbyGoujianObject.setGjmc(jsonObject.getString("gjmc"));
                lbyGoujianObject.setSjhd(jsonObject.getInt("sjhd"));
                lbyGoujianObject.setZxbw(jsonObject.getString("zxbw"));
                lbyGoujianObject.setZdhd(jsonObject.getInt("zdhd"));
                lbyGoujianObject.setZxhd(jsonObject.getInt("zxhd"));
                lbyGoujianObject.setPjhd(jsonObject.getInt("pjhd"));
                lbyGoujianObject.setHgl(jsonObject.getString("hgl"));
                lbyGoujianObject.setGjlx(jsonObject.getString("gjlx"));
                lbyGoujianObject.setFsbz(1);
                lbyGoujianObject.setCjsj(jsonObject.optString("cjsjStr"));
                lbyGoujianObject.setLh(jsonObject.optString("lh"));
                lbyGoujianObject.setDyh(jsonObject.optString("dyh"));
                lbyGoujianObject.setLc(jsonObject.optString("lc"));

                //照片地址
                String photoPath1 = jsonObject.optString("photoPath1");
                if (StringUtil.isNotBlank(photoPath1)) {
                    lbyGoujianObject.setPhotoPath1(NetUtil.getImageURL(photoPath1));
                }
                String photoPath2 = jsonObject.optString("photoPath2");
                if (StringUtil.isNotBlank(photoPath2)) {
                    lbyGoujianObject.setPhotoPath2(NetUtil.getImageURL(photoPath2));
                }
                String photoPath3 = jsonObject.optString("photoPath3");
                if (StringUtil.isNotBlank(photoPath3)) {
                    lbyGoujianObject.setPhotoPath3(NetUtil.getImageURL(photoPath3));
                }
                lbyGoujianObject.setPhotoRemark1(jsonObject.optString("photoRemark1"));
                lbyGoujianObject.setPhotoRemark2(jsonObject.optString("photoRemark2"));
                lbyGoujianObject.setPhotoRemark3(jsonObject.optString("photoRemark3"));

                //测点列表
                JSONArray cequs = jsonObject.optJSONArray("cequs");
                if (cequs != null) {
                    // The list is presized to the array length. Each point must carry pc, xdpc and
                    // hd, because those use throwing getters.
                    lbyGoujianObject.setCd(new ArrayList<>(cequs.length()));
                    for (int j = 0; j < cequs.length(); j++) {
                        LbyCeDianObject obj = new LbyCeDianObject();
                        JSONObject jcd = cequs.getJSONObject(j);
                        obj.setPc(jcd.getInt("pc"));
                        obj.setXdpc(jcd.getDouble("xdpc"));
                        obj.setCdbh(jcd.optString("cdbh"));
                        obj.setId(jcd.optLong("id"));
                        obj.setHd(jcd.getInt("hd"));
                        // hg is read as an int, and 0 means true, so a point whose hg key is
                        // missing also counts as true through optInt's default of 0.
                        obj.setHg(jcd.optInt("hg") == 0);
                        lbyGoujianObject.getCd().add(obj);
                    }
                }

                goujianList.add(lbyGoujianObject);
            }
        }
        return result;
    }

    /**
     * Same shape as getGjyWtbhList against api/lby_querywtbh.htm: the first element of each inner
     * data array becomes one wtbh string.
     */
    @Override
    public ApiResult getLbyWtbhList() {
        String ret = null;
        try {
            ret = NetUtil.postData("", "api/lby_querywtbh.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        if (!result.isSuccessful()) {
            return result;
        }

        JSONArray data = json.optJSONArray("data");
        List<String> wtbhList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            wtbhList.add(data.getJSONArray(i).getString(0));
        }
        result.setData(wtbhList);
        return result;
    }

    /**
     * Posts phone and validCode to api/public/msg.htm and returns only successful and msg.
     */
    @Override
    public ApiResult sendPhoneCode(String phone, String msgCode) {
        String param = "&phone=" + formValue(phone) + "&validCode=" + formValue(msgCode);
        String ret = null;
        try {
            ret = NetUtil.postData(param, "api/public/msg.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }
        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }
        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        return result;
    }

    /**
     * The phone number is sent under the form field user, together with company, passwd and
     * phonecode. Only successful and msg come back.
     */
    @Override
    public ApiResult userRegister(String phone, String company, String passwd, String phoneCode) {
        String param = "&user=" + formValue(phone) + "&company=" + formValue(company) + "&passwd=" + formValue(passwd) + "&phonecode=" + formValue(phoneCode);
        String ret = null;
        try {
            ret = NetUtil.postData(param, "api/public/register.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }
        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }
        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        return result;
    }

    /**
     * jd and wd are appended by plain string concatenation without formValue, so they use
     * Double.toString: 116.5 is sent as "116.5", and very small or large values take exponent form
     * such as "1.0E-4".
     */
    @Override
    public ApiResult caiyanglog(String username,String qrcode,double jd,double wd) {
        String param = "&username=" + formValue(username) + "&qrcode=" + formValue(qrcode) + "&jd=" + jd + "&wd=" + wd;
        String ret = null;
        try {
            ret = NetUtil.postData(param, NetUtil.CHECK_URLDRAGON+"api/public/caiyanglog.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }
        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }
        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        if (!result.isSuccessful()) {
            return result;
        }

        // On success, data must be present, because getJSONArray throws otherwise. A device is
        // attached only when the array has exactly three strings, taken in the order sblx, yqxh,
        // yqbh; any other length leaves data unset while the result still reports success.
        JSONArray data = json.getJSONArray("data");
        if (data.length() == 3) {
            LRDevice lrDevice = new LRDevice();
            lrDevice.setSblx(data.getString(0));
            lrDevice.setYqxh(data.getString(1));
            lrDevice.setYqbh(data.getString(2));
            result.setData(lrDevice);
        }
        return result;
    }

    @Override
    public ApiResult queryBanners() {
        String ret = null;
        try {
            ret = NetUtil.postData("", NetUtil.CHECK_URLDRAGON+"api/public/banner_list.htm");
        } catch (NetworkConnectionException e) {
            return ApiResult.failedResult(e.getMessage());
        }

        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            return ApiResult.failedResult("操作失败，可能是网络请求失败");
        }

        ApiResult result = new ApiResult();
        result.setSuccessful(json.optBoolean("successful"));
        result.setMsg(json.optString("msg"));
        if (!result.isSuccessful()) {
            return result;
        }

        // Fields are renamed on the way in: title to name, link to img, url to href, description
        // to detail. A successful reply must include data, since the loop reads its length.
        JSONArray data = json.optJSONArray("data");
        List<Banner> bannerList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);

            Banner banner = new Banner();
            banner.setName(jsonObject.optString("title"));
            banner.setImg(jsonObject.optString("link"));
            banner.setHref(jsonObject.optString("url"));
            banner.setDetail(jsonObject.optString("description"));
            bannerList.add(banner);
        }
        result.setData(bannerList);
        return result;
    }

    /**
     * Serializes a GoujianObject with fixed key names, then appends its measuring areas by editing
     * the string. toString of the outer object ends in "}", which is deleted and replaced by
     * ",'cequArray':[" followed by one object per area and "]}". With two areas, {"id":5} becomes
     * {"id":5,'cequArray':[{...},{...}]}. With a null or empty area list, the plain object string
     * is returned.
     */
    public String goujian2str(GoujianObject goujianObject) {
        StringBuffer sb = new StringBuffer();

        JSONObject json = new JSONObject();
        json.put("id", goujianObject.getId());
        json.put("gjbh", goujianObject.getWeituobianhao());   //构件编号
        json.put("gjh", goujianObject.getBianhao());
        json.put("gjmc", goujianObject.getMingcheng());
        json.put("cqgs", goujianObject.getCeiqushu());//测区数量
        json.put("jcm", goujianObject.getCeimianzhuangtai1()); //检测面状态
        json.put("jcjd", goujianObject.getCeishijiaodu());//测试角度
        json.put("bsfs", goujianObject.getShifobensong());//是否泵送
        json.put("tjfs", goujianObject.getTjfs());//混凝土强度推定的方法
        json.put("jchj2", goujianObject.getCeimianzhuangtai3());
        json.put("jchj1", goujianObject.getCeimianzhuangtai2());
        //碳化深度
        json.put("thsd", goujianObject.getTanhuashengdu());
        json.put("gcmc", goujianObject.getGongchengmingcheng());
        json.put("gcid", goujianObject.getGcid());
        // gclsh is sent with the same gcid value as gcid.
        json.put("gclsh", goujianObject.getGcid());
        json.put("gjbw", goujianObject.getJianceibuwei());//构件部位
        json.put("sjqd", goujianObject.getTongshejidengji());//设计强度等级
        json.put("jcmc", goujianObject.getQuxianmc());//曲线名称
        json.put("jcbh", goujianObject.getCeiqiangquxianbianhao());//测强曲线编号
        json.put("jcyj", goujianObject.getCeiqiangquxianid());//测强曲线id
        json.put("jd", goujianObject.getJd());
        json.put("wd", goujianObject.getWd());
        json.put("customId", goujianObject.getCustomId());
        json.put("picUrl", goujianObject.getPicUrl());
        json.put("userId", goujianObject.getUserId());
        // scsjStr is the device's clock at serialization time, not a field of the record, so
        // serializing the same record twice gives different values.
        json.put("scsjStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        //浇筑日期
        json.put("jzsjStr", goujianObject.getJiaozhuriqi());
        //检测时间
        json.put("cjsjStr", goujianObject.getJianceishijian());
        json.put("ldjl", goujianObject.getLdjl());
        json.put("ldz", goujianObject.getLdz());
        json.put("qdzx", goujianObject.getZuixiaozhi());
        json.put("qdpj", goujianObject.getPingjunzhi());
        json.put("qdjfc", goujianObject.getBiaozhuncha());
        //强度推定值
        json.put("qdtdz", goujianObject.getTuidingzhi());
        //强度结论
        json.put("qdjl", goujianObject.getQiangdujielun());
        // The strength conclusion is written under both qdjl and conclusion.
        json.put("conclusion", goujianObject.getQiangdujielun());
        json.put("htyBianhao", goujianObject.getHtyBianhao());
        json.put("htyMac", goujianObject.getHtyMac());
        json.put("htyXinghao", goujianObject.getHtyXinghao());
        //多张照片处理
        json.put("photoPath1", goujianObject.getPhotoPath1());
        json.put("photoPath2", goujianObject.getPhotoPath2());
        json.put("photoPath3", goujianObject.getPhotoPath3());

        json.put("photoRemark1", goujianObject.getPhotoRemark1());
        json.put("photoRemark2", goujianObject.getPhotoRemark2());
        json.put("photoRemark3", goujianObject.getPhotoRemark3());
        sb.append(json.toString());

        if (goujianObject.getCeiquObjects() != null && !goujianObject.getCeiquObjects().isEmpty()) {
            //去掉末尾的}，追加测区数组
            sb.deleteCharAt(sb.length() - 1).append(",'cequArray':[");
            for (int i = 0; i < goujianObject.getCeiquObjects().size(); ++i) {
                CeiquObject ceiquObject = goujianObject.getCeiquObjects().get(i);
                json = new JSONObject();
                // getValue must return at least 16 entries, because indexes 0 to 15 are read
                // directly; a shorter array throws ArrayIndexOutOfBoundsException.
                Number[] values = ceiquObject.getValue();
                json.put("goujianId", ceiquObject.getGoujianId());
                json.put("htz1", values[0]);
                json.put("htz2", values[1]);
                json.put("htz3", values[2]);
                json.put("htz4", values[3]);
                json.put("htz5", values[4]);

                json.put("htz6", values[5]);
                json.put("htz7", values[6]);
                json.put("htz8", values[7]);
                json.put("htz9", values[8]);
                json.put("htz10", values[9]);

                json.put("htz11", values[10]);
                json.put("htz12", values[11]);
                json.put("htz13", values[12]);
                json.put("htz14", values[13]);
                json.put("htz15", values[14]);
                json.put("htz16", values[15]);

                json.put("thz1", ceiquObject.getTanhuashendu1());//碳化深度值
                json.put("thz2", ceiquObject.getTanhuashendu2());//碳化深度值
                json.put("thz3", ceiquObject.getTanhuashendu3());//碳化深度值
                json.put("thzpj", ceiquObject.getPingjuntanhuashendu1());//平均碳化深度值
                json.put("thzjs", ceiquObject.getPingjuntanhuashendu2());//平均碳化深度值
                json.put("htzzx", ceiquObject.getMinValue());//最小回弹值
                json.put("htzpj", ceiquObject.getPingjunzhi());//回弹平均值
                json.put("tdz", ceiquObject.getQiangduzhi());//混凝土强度值

                // cequbh is the 1-based position in the list, so the first area is 1 whatever its
                // own fields hold.
                json.put("cequbh", i + 1);//测区编号
                sb.append(json.toString() + ",");
            }
            // Removing the last character drops the trailing comma written after the final area
            // before the array and outer object are closed.
            sb.deleteCharAt(sb.length() - 1).append("]}");//闭合测区数组和外层对象
        }
        return sb.toString();
    }

    /**
     * Serializes a GjyGoujianObject, starting from a JSONObject built from the object itself; the
     * explicit puts then set or overwrite the listed keys. customId comes from the logged-in user
     * rather than the record, so AccountHelper.getUser() must not be null when this runs.
     */
    private String goujian2str(GjyGoujianObject goujianObject) {
        JSONObject json = new JSONObject(goujianObject);
        json.put("id", goujianObject.getId());
        json.put("wtbh", goujianObject.getWtbh());//委托编号
        json.put("gcmc", goujianObject.getGcmc());//工程名称
        json.put("gcid", goujianObject.getGcid());
        json.put("gjmc", goujianObject.getGjmc());//构件名称
        json.put("pjhd", goujianObject.getPjhd());
        json.put("gjlx", goujianObject.getGjlx());
        json.put("smlx", goujianObject.getSmlx());
        json.put("cjsjStr", goujianObject.getCjsj());
        // cds is filled from getXcds.
        json.put("cds", goujianObject.getXcds());
        json.put("userId", goujianObject.getUserId());
        json.put("customId",AccountHelper.getUser().getCustomId());
        json.put("htyBianhao", goujianObject.getHtyBianhao());
        json.put("htyMac", goujianObject.getHtyMac());
        json.put("jd", goujianObject.getJd());
        json.put("wd", goujianObject.getWd());
        //多张照片处理
        json.put("photoPath1", goujianObject.getPhotoPath1());
        json.put("photoPath2", goujianObject.getPhotoPath2());
        json.put("photoPath3", goujianObject.getPhotoPath3());
        json.put("photoRemark1", goujianObject.getPhotoRemark1());
        json.put("photoRemark2", goujianObject.getPhotoRemark2());
        json.put("photoRemark3", goujianObject.getPhotoRemark3());
        List<GjyCeDianObject> xcequs = goujianObject.getXcequs();
        if (xcequs != null) {
            JSONArray xcequsJson = new JSONArray();
            for (int i = 0; i < xcequs.size(); i++) {
                GjyCeDianObject xcdObject = xcequs.get(i);
                JSONObject xcequJson = new JSONObject(xcdObject);
                xcequJson.put("id", xcdObject.getId());
                xcequJson.put("goujianId", xcdObject.getGoujianId());
                xcequJson.put("index", xcdObject.getIndex());
                xcequJson.put("cdbh", xcdObject.getCdbh());
                // Booleans are written as strings: true becomes "0" and false becomes "1", the
                // reverse of the mapping applied by getGjyGoujianByWtbh when reading.
                xcequJson.put("hg", xcdObject.isHg() ? "0" : "1");
                xcequJson.put("hh", xcdObject.isHh() ? "0" : "1");
                xcequJson.put("hd", xcdObject.getHd());
                xcequJson.put("pc", xcdObject.getPc());
                xcequsJson.put(xcequJson);
            }
            json.put("xcequs", xcequsJson);
        }

        // The y list is serialized exactly like the x list, under the ycequs key.
        if (goujianObject.getYcequs() != null) {
            JSONArray xcequsJson = new JSONArray();
            for (int i = 0; i < goujianObject.getYcequs().size(); i++) {
                GjyCeDianObject xcdObject = goujianObject.getYcequs().get(i);
                JSONObject xcequJson = new JSONObject(xcdObject);
                xcequJson.put("id", xcdObject.getId());
                xcequJson.put("goujianId", xcdObject.getGoujianId());
                xcequJson.put("index", xcdObject.getIndex());
                xcequJson.put("cdbh", xcdObject.getCdbh());
                xcequJson.put("hg", xcdObject.isHg() ? "0" : "1");
                xcequJson.put("hh", xcdObject.isHh() ? "0" : "1");
                xcequJson.put("hd", xcdObject.getHd());
                xcequJson.put("pc", xcdObject.getPc());
                xcequsJson.put(xcequJson);
            }
            json.put("ycequs", xcequsJson);
        }
        return json.toString();
    }

    /**
     * Serializes an LbyGoujianObject field by field; no reflection is used here. customId again
     * comes from the logged-in user. cd carries getCdxx while cequs carries the point list from
     * getCd, so the two keys hold different data.
     */
    private String goujian2str(LbyGoujianObject goujianObject) {
        JSONObject json = new JSONObject();
        json.put("id", goujianObject.getId());
        json.put("wtbh", goujianObject.getWtbh());
        json.put("gcmc", goujianObject.getGcmc());
        json.put("gcid", goujianObject.getGcid());
        json.put("gjmc", goujianObject.getGjmc());//构件名称
        json.put("sjhd", goujianObject.getSjhd());
        json.put("zxbw", goujianObject.getZxbw());
        json.put("zdhd", goujianObject.getZdhd());
        json.put("zxhd", goujianObject.getZxhd());
        json.put("pjhd", goujianObject.getPjhd());
        json.put("hgl", goujianObject.getHgl());
        json.put("gjlx", goujianObject.getGjlx());
        json.put("csrqStr", goujianObject.getCsrq());
        json.put("cjsjStr", goujianObject.getCjsj());
        json.put("cds", goujianObject.getCds());
        json.put("cd", goujianObject.getCdxx());
        json.put("clfs", goujianObject.getClfs());
        json.put("userId", goujianObject.getUserId());
        json.put("customId",AccountHelper.getUser().getCustomId());
        json.put("htyBianhao", goujianObject.getHtyBianhao());
        json.put("htyMac", goujianObject.getHtyMac());
        json.put("jd", goujianObject.getJd());
        json.put("wd", goujianObject.getWd());

        json.put("lh", goujianObject.getLh());
        json.put("dyh", goujianObject.getDyh());
        json.put("lc", goujianObject.getLc());

        //多张照片处理
        json.put("photoPath1", goujianObject.getPhotoPath1());
        json.put("photoPath2", goujianObject.getPhotoPath2());
        json.put("photoPath3", goujianObject.getPhotoPath3());
        // A null or empty remark is written as "", so each photoRemark key is always present as a
        // string.
        if (goujianObject.getPhotoRemark1() != null && !"".equals(goujianObject.getPhotoRemark1())) {
            json.put("photoRemark1", goujianObject.getPhotoRemark1());
        } else {
            json.put("photoRemark1", "");
        }

        if (goujianObject.getPhotoRemark2() != null && !"".equals(goujianObject.getPhotoRemark2())) {
            json.put("photoRemark2", goujianObject.getPhotoRemark2());
        } else {
            json.put("photoRemark2", "");
        }

        if (goujianObject.getPhotoRemark3() != null && !"".equals(goujianObject.getPhotoRemark3())) {
            json.put("photoRemark3", goujianObject.getPhotoRemark3());
        } else {
            json.put("photoRemark3", "");
        }

        List<LbyCeDianObject> cd = goujianObject.getCd();
        if (cd != null) {
            JSONArray cequsjson = new JSONArray();
            for (int i = 0; i < cd.size(); i++) {
                LbyCeDianObject cdo = cd.get(i);
                JSONObject cdjson = new JSONObject();
                cdjson.put("id", cdo.getId());
                cdjson.put("goujianId", cdo.getGoujianId());
                cdjson.put("index", cdo.getIndex());
                cdjson.put("cdbh", cdo.getCdbh());
                cdjson.put("hd", cdo.getHd());
                cdjson.put("pc", cdo.getPc());
                cdjson.put("xdpc", cdo.getXdpc());
                // hg is written as returned by getHg, without the "0"/"1" mapping used in the Gjy
                // serializer.
                cdjson.put("hg", cdo.getHg());
                cequsjson.put(cdjson);
            }
            json.put("cequs", cequsjson);
        }


        return json.toString();
    }

    /**
     * URL-encodes one form value as UTF-8: "a b&c" becomes "a+b%26c". String.valueOf turns null
     * into the text "null", which is why callers that want an empty field pass "". UTF-8 is always
     * supported, so the IllegalStateException is there only to satisfy the checked exception.
     */
    private static String formValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends an error report without waiting: the account of the logged-in user (or "" when none),
     * the content and the app version name, posted to NetUtil.ERROR_COLLECTION_URL. Each call
     * builds its own OkHttpClient with 60-second connect and read timeouts.
     */
    @Override
    public void sendErrorLog(String content) {
        String user = "";
        if(AccountHelper.getUser()!=null){
            user = AccountHelper.getUser().getUserAccount();
        }
        String param = "czy=" + formValue(user) + "&nr=" + formValue(content) + "&version=" + formValue(String.valueOf(LRAppApplication.getVersionName()));
        RequestBody body = RequestBody.create(NetUtil.mediaType, param);
        Request.Builder builder = new Request.Builder().url(NetUtil.ERROR_COLLECTION_URL);
        builder.post(body);
        Request request = builder.build();

        // 创建一个Call
        final Call call = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build()
                .newCall(request);

        // enqueue returns at once; the callbacks run later on OkHttp's background threads, so the
        // caller never learns whether the report arrived.
        call.enqueue(new Callback() {
            // A failed send is dropped silently and never retried.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body to a string consumes and closes it; the text itself is not
                // used.
                if (response.isSuccessful()) {
                    response.body().string();
                }
            }
        });
    }

    /**
     * Fetches the server's app version number by GET and stores it under app_server_version_key.
     * The body must be a bare integer: "12" stores 12, but "12\n" makes Integer.parseInt throw,
     * and 0 is stored instead. A network failure stores nothing, while any successful response
     * stores a value.
     */
    @Override
    public void downLoadAppServerVersionCode(String url) {
        Request request = new Request.Builder().url(url).get().build();
        final Call call = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    int version = 0;
                    try {
                        String jsonStr = response.body().string();
                        version = Integer.parseInt(jsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs on OkHttp's callback thread, not the caller's, so readers of the
                    // key see it only after the response arrives.
                    LRAppApplication.set("app_server_version_key", version);
                }
            }
        });
    }

    /**
     * Starts an asynchronous GET and hands both outcomes to the caller's callback, which runs on
     * OkHttp's background threads. The caller must read or close the response body there; this
     * method returns before anything is downloaded.
     */
    @Override
    public void downLoadFile(String url,Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        final Call call = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build().newCall(request);
        call.enqueue(callback);
    }
}
