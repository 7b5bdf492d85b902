/*
 * Wraps each server endpoint in a method that builds a signed URL, posts form pairs through
 * FLHttpRequest, and turns the JSON reply into User, FeedModel, FavoriteModel, ResultModel or
 * Boolean values. Each request method copies the shared static infoParams into its own list, signs
 * that list with FLHttpRequest.gen_sig, and appends the sorted pairs plus sig to the URL. Most
 * endpoint-specific values go in the POST body, which is not part of the signed list. A reply
 * counts as successful only when its integer "code" is 0. Callers get the object through
 * getInstance, which also refreshes the timestamp pair. Some methods also write results into the
 * local DB through DBHelper, into SharedPreferenesManager, or into static AppSingleton fields read
 * elsewhere.
 */
package com.ixbevo.datasouce;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.ChatApplication;
import com.fl.common.AppSingleton;
import com.fl.common.FLHttpRequest;
import com.fl.common.SharedPreferenesManager;
import com.fl.db.DBHelper;
import com.fl.model.CommentModel;
import com.fl.model.FavoriteModel;
import com.fl.model.FeedModel;
import com.fl.model.MedalModel;
import com.fl.model.PraiseModel;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.util.DateTimeUtil;
import com.fl.util.ImageUtil;
import com.fl.util.LogUtils;
import com.fl.util.MD5;
import com.fl.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口
 */
public class PPDataFetch {
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static PPDataFetch ppDataFetch;
    /**
     * Common query pairs for every request, filled once in the fixed order _os_version,
     * _client_version, _app_version, _ts, so _ts always sits at index 3. No request method adds to
     * this list directly; each copies it with addAll into its own list before adding
     * endpoint-specific pairs.
     */
    private static ArrayList<NameValuePair> infoParams = new ArrayList<NameValuePair>();
    /**
     * Builds infoParams only on the first call, and on every call overwrites the _ts pair with the
     * current time in milliseconds. The timestamp therefore reflects the latest getInstance call,
     * not the moment a request is sent. A caller that keeps the instance across several requests
     * sends the same _ts each time.
     */
    public static PPDataFetch getInstance() {
        if (ppDataFetch == null) {
            ppDataFetch = new PPDataFetch();

            // The SDK level is an integer, turned into text by string concatenation; for example,
            // 19 becomes "19".
            infoParams.add(new BasicNameValuePair("_os_version", Build.VERSION.SDK_INT+""));
            infoParams.add(new BasicNameValuePair("_client_version", "1"));
            infoParams.add(new BasicNameValuePair("_app_version", "1"));
            infoParams.add(new BasicNameValuePair("_ts",System.currentTimeMillis()+""));
        }
        // Uses set, not add, so the list stays at exactly four entries. The index is always valid
        // because the block above has filled four entries before the first replacement.
        infoParams.set(3, new BasicNameValuePair("_ts",System.currentTimeMillis()+""));//每次请求取当前时间

        return ppDataFetch;
    }
    /**
     * Scans the device's image folders through ImageUtil.getImageFolder inside an AsyncTask handed
     * to AsyncTaskUtils.exe, and stores the result in the static AppSingleton.listFileImg. The
     * scan runs in doInBackground, so the field is assigned off the calling thread, and nothing in
     * this method waits for it.
     */
    public void browseAlbum() {
		 AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					AppSingleton.listFileImg=ImageUtil.getImageFolder(ChatApplication.mContext);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}
			};
		 AsyncTaskUtils.exe(task);  
    }
    /**
     *  获取附近好友
     * @param user
     * @return
     */
    public List<User> listNearPersons(User user)  {
        List<User> list=new ArrayList<User>();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        // Only the common pairs are signed here; the search values travel in the POST body built
        // below.
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        // Each endpoint URL ends in "?", so the sorted pairs and then sig follow directly as its
        // query string.
        String url = "http://service.example/api/user/listNearPersons?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", user.getU_id()));
        params.add(new BasicNameValuePair("latitude", user.getU_latitude()));
        params.add(new BasicNameValuePair("longitude", user.getU_longitude()));
        params.add(new BasicNameValuePair("gender", user.getU_gender()));
        params.add(new BasicNameValuePair("page", user.getPage()));
        params.add(new BasicNameValuePair("city", user.getU_location_name()));


        String result = FLHttpRequest.HttpPost(url, params);
        // The posted pairs are logged as the tag and the raw reply as the message.
        LogUtils.i("list near "+params, result);
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0) {
                // With code 0, data.list must exist; a missing key jumps to the catch and the list
                // stays empty.
                JSONArray jsonArray=json_data.getJSONObject("data").getJSONArray("list");

                for(int i=0;i<jsonArray.length();i++){
                    JSONObject js_item=jsonArray.getJSONObject(i);
                    User model=new User();
                    model.setU_id(js_item.getString("u_id"));
                    model.setU_name(js_item.getString("u_name"));
                    model.setU_email(js_item.getString("u_email"));
                    model.setU_gender(js_item.getString("u_gender"));
                    model.setU_avatar_path(js_item.getString("u_avatar_path"));
                    model.setU_travel_need_types(js_item.getString("u_travel_need_types"));
                    model.setU_travel_need_note(js_item.getString("u_travel_need_note"));
                    // distance is read as a long here, while feedFind reads the same key as a
                    // string.
                    model.setDistance(js_item.getLong("distance"));
                    model.setU_birthday(js_item.getString("u_birthday"));
                    model.setIs_master(js_item.getString("is_master"));
                    // GetUserInfo is queried again for every item. The match decides whether the
                    // entry feeds AppSingleton or the returned list.
                    if(DBHelper.getInstance(ChatApplication.mContext).GetUserInfo().getU_id().equals(model.getU_id())){
                        AppSingleton.travel_needs=model.getU_travel_need_types();
                        AppSingleton.travel_notes=model.getU_travel_need_note();
                    }else{
                        list.add(model);
                    }

                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
    /**
     * Logs in with email and password. With code 0 it saves a User to the local DB, holding the
     * returned id, name and signature and the MD5.getMD5 hash of the entered password. It then
     * stores the email and that hash through SharedPreferenesManager.saveLogin. Returns false for
     * a non-zero code and for any exception while parsing or saving, so callers cannot tell a
     * rejected login from a broken reply.
     */
    public Boolean userLogin(User user){

        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(nameValuePair);
        String url = "http://service.example/api/user/login?";
        url += FLHttpRequest.arrAfterSortToString(nameValuePair);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", user.getU_email()));
        params.add(new BasicNameValuePair("password", user.getU_password()));
        // The token pair is always posted empty.
        params.add(new BasicNameValuePair("token", ""));


        String result = FLHttpRequest.HttpPost(url, params);
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){

                JSONObject jsonObject=json_data.getJSONObject("data");

                User model=new User();
                model.setU_id(jsonObject.getString("u_id"));
                model.setU_name(jsonObject.getString("u_name"));
                model.setU_signature(jsonObject.getString("u_signature"));
                // The stored password is the hash of what the user typed, not a value from the
                // reply. userRegister hashes with FLHttpRequest.md5 instead of MD5.getMD5.
                model.setU_password(MD5.getMD5(user.getU_password()));

                DBHelper.getInstance(ChatApplication.mContext).SaveUser(model);
                Map<String, String> map = new HashMap<String, String>();
                map.put("email", user.getU_email());
                map.put("pwd", model.getU_password());
                // The "pwd" preference holds the hashed form, so code reading it back gets the
                // hash, not the typed password.
                SharedPreferenesManager.saveLogin(map);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * Registers an account and, with code 0, saves the returned user locally and stores the login
     * pair, as userLogin does. isSuccess follows the row count returned by SaveUser. A server
     * success whose local save returns 0 is reported as failure with no message, though the login
     * pair has already been written. A non-zero code passes on the server message; unparsable JSON
     * sets a fixed message.
     */
    public ResultModel userRegister(User user) {

        ResultModel resultModel = new ResultModel();

        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(nameValuePair);
        String url = "http://service.example/api/user/register?";
        url += FLHttpRequest.arrAfterSortToString(nameValuePair);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", user.getU_email()));
        params.add(new BasicNameValuePair("name", user.getU_name()));
        params.add(new BasicNameValuePair("password", user.getU_password()));
        // The mobile and token pairs are always posted empty.
        params.add(new BasicNameValuePair("mobile", ""));
        params.add(new BasicNameValuePair("gender", user.getU_gender()));
        params.add(new BasicNameValuePair("token", ""));


        String result = FLHttpRequest.HttpPost(url, params);

        try {
            JSONObject json_data = new JSONObject(result);
            User model=new User();

            if(json_data.getInt("code")==0){

                JSONObject jsonObject=json_data.getJSONObject("data");
                model.setU_id(jsonObject.getString("u_id"));
                model.setU_name(jsonObject.getString("u_name"));
                model.setU_signature(jsonObject.getString("u_signature"));
                model.setU_password(FLHttpRequest.md5(user.getU_password()));
                // The row count is kept because the outcome reported below depends on it, not only
                // on the server code.
                long count = DBHelper.getInstance(ChatApplication.mContext).SaveUser(model);
                //保存登录信息
                Map<String, String> map = new HashMap<String, String>();
                map.put("email", user.getU_email());
                map.put("pwd", model.getU_password());
                SharedPreferenesManager.saveLogin(map);


                // A count of 0 or less, for example when no row was inserted, turns a server-side
                // success into isSuccess false.
                if (count>0){
                    resultModel.setIsSuccess(true);
                }else{
                    resultModel.setIsSuccess(false);
                }

            }else{
                // The reply must carry a message key. Without it, getString throws and the catch
                // replaces the outcome with the fixed parse message.
                resultModel.setMessage(json_data.getString("message"));
                resultModel.setIsSuccess(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultModel.setIsSuccess(false);
            resultModel.setMessage("json格式异常");
        }

        return resultModel;
    }
    /**
     *重置密码
     * @param user
     * @return
     */
    public ResultModel userResetPassword(User user) {

        ResultModel resultModel = new ResultModel();

        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(nameValuePair);
        String url = "http://service.example/api/user/resetPassword?";
        url += FLHttpRequest.arrAfterSortToString(nameValuePair);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", user.getU_email()));

        String result = FLHttpRequest.HttpPost(url, params);

        try {
            JSONObject json_data = new JSONObject(result);

            if(json_data.getInt("code")==0){
                resultModel.setIsSuccess(true);
                resultModel.setMessage(json_data.getString("message"));

            }else{
                resultModel.setIsSuccess(false);
                resultModel.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultModel;
    }

    /**
     * Logs in through a partner account whose profile arrives as the JSON string userInfo;
     * qq_or_webo selects which keys are read. userInfo is parsed before the try block, so a
     * malformed profile or a missing key throws JSONException to the caller. A malformed server
     * reply only yields false. With code 0 the returned user is saved locally with a fixed hashed
     * password and isThirdLogin is stored. AppSingleton.isFirstRegister records whether this is
     * the first such login.
     */
    public Boolean LoginByQQOrWeibo(String userInfo, String openID, String qq_or_webo) throws JSONException {
        JSONObject json_data = new JSONObject(userInfo);
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.addAll(infoParams);
        String sig = FLHttpRequest.gen_sig(nameValuePair);
        String url = "http://service.example/api/user/loginByPartner?";
        url += FLHttpRequest.arrAfterSortToString(nameValuePair);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // For type "2" the partner id comes from openID and the profile keys are nickname and
        // figureurl_qq_2. Gender is never read for this type and is always sent as "3".
        if("2".equals(qq_or_webo)) {
            params.add(new BasicNameValuePair("partnerUId", openID));
            params.add(new BasicNameValuePair("partnerUserName", json_data.getString("nickname")));
            params.add(new BasicNameValuePair("partnerType", qq_or_webo));
            params.add(new BasicNameValuePair("parterUserAvatarURL", json_data.getString("figureurl_qq_2")));
            String gender="3";//未知性别
            params.add(new BasicNameValuePair("partnerGender", gender));
            params.add(new BasicNameValuePair("partnerSignature", ""));

        }else{
            // For any other type the partner id is read from the profile's own id key, together
            // with screen_name and profile_image_url.
            params.add(new BasicNameValuePair("partnerUId", json_data.getString("id")));
            params.add(new BasicNameValuePair("partnerUserName", json_data.getString("screen_name")));
            params.add(new BasicNameValuePair("partnerType", qq_or_webo));
            params.add(new BasicNameValuePair("parterUserAvatarURL", json_data.getString("profile_image_url")));
            String gender="3";//未知性别
            // Gender mapping: "m" gives "1", "f" gives "2", and any other value keeps "3"; for
            // example, "n" is sent as "3". The gender key is read twice, so a profile without it
            // throws at the first read.
            if("m".equals(json_data.getString("gender"))){
                gender="1";
            }
            if("f".equals(json_data.getString("gender"))){
                gender="2";
            }
            params.add(new BasicNameValuePair("partnerGender", gender));
            params.add(new BasicNameValuePair("partnerSignature", ""));

        }
        String strResponse=FLHttpRequest.HttpPost(url, params);

        try {
            // json_data is reused for the reply, since the profile object is not needed after the
            // pairs are built.
            json_data = new JSONObject(strResponse);
            if (json_data.getInt("code") == 0) {
                JSONObject jsonObject = json_data.getJSONObject("data");

                User user = new User();
                user.setU_id(jsonObject.getString("u_id"));
                user.setU_name(jsonObject.getString("u_name"));
                // Every partner account is stored with the same hashed password, so later code
                // reading the stored user sees this value rather than anything from the partner.
                String md5Password = FLHttpRequest.md5("111111");//第三方登录密码默认111111
                user.setU_password(md5Password);
                long count = DBHelper.getInstance(ChatApplication.mContext).SaveUser(user);
                SharedPreferenesManager.saveVlaueByKey("isThirdLogin", "true");
                // isthirdauth is written only while it is empty. The first successful partner
                // login therefore sets isFirstRegister to true, and every later one sets it to
                // false.
                if(StringUtil.isEmpty(SharedPreferenesManager.getVlaueByKey("isthirdauth"))) {
                    AppSingleton.isFirstRegister=true;
                    SharedPreferenesManager.saveVlaueByKey("isthirdauth", "1");
                }else{
                    AppSingleton.isFirstRegister=false;
                }
                // Success also needs the local save to report at least one row; a zero count
                // returns false even though the server accepted the login.
                return count > 0 ? true : false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 获取发现人的信息
     * @param uid
     * @return
     */
    public User userView(String uid) {
        User user = new User();

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.add(new BasicNameValuePair("uid", uid));
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/user/view?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）


        // A null body is passed, so the request relies on the query string alone.
        String result = FLHttpRequest.HttpPost(url, null);

        try {
            JSONObject json_data = new JSONObject(result);

            if (json_data.getInt("code") == 0) {
                JSONObject jsonObject = json_data.getJSONObject("data");
                // The id is taken from the argument, not from the reply.
                user.setU_id(uid);
                user.setU_name(jsonObject.getString("u_name"));
                user.setU_email(jsonObject.getString("u_email"));
                user.setU_gender(jsonObject.getString("u_gender"));
                user.setU_signature(jsonObject.getString("u_signature"));
                user.setU_location_name(jsonObject.getString("u_location_name"));
                user.setU_travel_need_types(jsonObject.getString("u_travel_need_types"));
                user.setU_travel_need_note(jsonObject.getString("u_travel_need_note"));
                user.setU_credit(jsonObject.getString("u_credit"));
                user.setU_birthday(jsonObject.getString("u_birthday"));

                // last_feed must be a JSON object. A missing or null value throws, which leaves
                // the user without feed and medals.
                JSONObject jsonItem = jsonObject.getJSONObject("last_feed");
                FeedModel feedModel = new FeedModel();
                feedModel.setF_message(jsonItem.getString("f_message"));
                feedModel.setF_image_path(jsonItem.getString("f_image_path"));
                feedModel.setF_image_width(jsonItem.getString("f_image_width"));
                feedModel.setF_image_height(jsonItem.getString("f_image_height"));
                feedModel.setF_updated(jsonItem.getString("f_updated"));
                feedModel.setF_created(jsonItem.getString("f_created"));
                feedModel.setF_location_name(jsonItem.getString("f_location_name"));

                List<MedalModel> medalModels = new ArrayList<MedalModel>();
                JSONArray js_array = jsonObject.getJSONArray("medals");
                for (int i = 0; i < js_array.length(); i++) {
                    JSONObject js_medal = js_array.getJSONObject(i);
                    MedalModel medalModel = new MedalModel();
                    medalModel.setMe_id(js_medal.getString("me_id"));
                    medalModel.setMe_name(js_medal.getString("me_name"));
                    medalModel.setMe_level(js_medal.getString("me_level"));
                    // Each medal carries its own u_id from the reply rather than the requested
                    // uid.
                    medalModel.setU_id(js_medal.getString("u_id"));
                    medalModels.add(medalModel);
                }

                user.setMedalList(medalModels);
                user.setFeedModel(feedModel);

                return user;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     *  获取他人足迹列表
     * @return
     */
    public User feedListByUId(String uid,String page,String pageSize) {

        User user = new User();
        List<FeedModel> feedList = new ArrayList<FeedModel>();

        // When uid is the signed-in user and page is "1", a placeholder camera entry labelled "今天"
        // goes first, so it appears on the first page only and only on one's own list.
        if(uid.equals(DBHelper.getInstance(ChatApplication.mContext).GetUserInfo().getU_id())&&"1".equals(page)){
            FeedModel feedModel=new FeedModel();
            feedModel.setF_created("今天");
            feedModel.setF_date_is_show(true);
            feedModel.setIsCamera(true);
            feedList.add(feedModel);
        }

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        // Here every request value goes into the signed query string and the POST body is null.
        getParams.add(new BasicNameValuePair("uId", uid));
        getParams.add(new BasicNameValuePair("page", page));
        getParams.add(new BasicNameValuePair("perPage", pageSize));
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/feed/listUserByUId?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）


        String result = FLHttpRequest.HttpPost(url, null);
        FeedModel feedModel;

        try {
            JSONObject json_data = new JSONObject(result);

            if (json_data.getInt("code") == 0) {
                JSONObject jsonObject = json_data.getJSONObject("data");
                JSONObject jsonItem = jsonObject.getJSONObject("user");
                user.setU_id(uid);
                user.setU_name(jsonItem.getString("u_name"));
                user.setU_email(jsonItem.getString("u_email"));
                user.setU_gender(jsonItem.getString("u_gender"));
                user.setU_signature(jsonItem.getString("u_signature"));
                user.setU_location_name(jsonItem.getString("u_location_name"));
                user.setU_travel_need_types(jsonItem.getString("u_travel_need_types"));
                user.setU_travel_need_note (jsonItem.getString("u_travel_need_note"));
                user.setU_birthday(jsonItem.getString("u_birthday"));
                user.setU_profile_image(jsonItem.getString("u_profile_image"));

                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    //足迹内容
                    feedModel = new FeedModel();
                    JSONObject jsonFeed = jsonArray.getJSONObject(i);
                    feedModel.setFeed_id(jsonFeed.getString("f_id"));
                    feedModel.setU_id(jsonFeed.getString("u_id"));
                    feedModel.setF_message(jsonFeed.getString("f_message"));
                    feedModel.setF_image_path(jsonFeed.getString("f_image_path"));
                    feedModel.setF_image_width(jsonFeed.getString("f_image_width"));
                    feedModel.setF_image_height(jsonFeed.getString("f_image_height"));
                    feedModel.setF_location_name(jsonFeed.getString("f_location_name"));
                    feedModel.setF_created(jsonFeed.getString("f_created"));
                    // The raw f_created is copied before the lines below overwrite the displayed
                    // value with a label.
                    feedModel.setF_orgin_created(jsonFeed.getString("f_created"));

                    String strDate;

                    // Feeds from today get "今天"; others get the text DateTimeUtil.parseDate builds
                    // from TimeStamp2Date of the raw value, so f_created must be in a form
                    // TimeStamp2Date accepts.
                    if (DateTimeUtil.isToday(feedModel.getF_created())) {
                        strDate = "今天";
                        feedModel.setF_created(strDate);
                    } else {
                        strDate = DateTimeUtil.parseDate(DateTimeUtil.TimeStamp2Date(feedModel.getF_created()));
                        feedModel.setF_created(strDate);
                    }
                    // A label is shown only when it differs from the label directly before it.
                    // Example: after the placeholder "今天", a feed from today also gets "今天" and is
                    // hidden. The next feed, from an earlier day, gets a new label and is shown,
                    // and a second feed from that same day is hidden. Only neighbours are
                    // compared, so the reply's order decides where labels appear.
                    if (feedList.isEmpty()) {
                        feedModel.setF_date_is_show(true);
                    } else if (feedList.get(feedList.size() - 1).getF_created().equals(strDate)) {
                        feedModel.setF_date_is_show(false);
                    } else {
                        feedModel.setF_date_is_show(true);
                    }

                    feedModel.setPraise_count(jsonFeed.getString("praise_count"));
                    feedModel.setComment_count(jsonFeed.getString("comment_count"));
                    //评论内容

                    List<CommentModel> commentList = new ArrayList<CommentModel>();
                    // summary_comments must be an array on every feed, even when it is empty. Each
                    // comment's author name comes from its nested user object.
                    JSONArray jsonComments = jsonFeed.getJSONArray("summary_comments");
                    for (int j = 0; j < jsonComments.length(); j++) {
                        JSONObject jsonComment = jsonComments.getJSONObject(j);
                        CommentModel commentModel = new CommentModel();
                        commentModel.setF_id(jsonComment.getString("f_id"));
                        commentModel.setFc_id(jsonComment.getString("fc_id"));
                        commentModel.setU_id(jsonComment.getString("u_id"));
                        commentModel.setFc_message(jsonComment.getString("fc_message"));
                        commentModel.setFc_created(jsonComment.getString("fc_created"));
                        JSONObject jsonCommentUser = jsonComment.getJSONObject("user");
                        commentModel.setU_name(jsonCommentUser.getString("u_name"));
                        commentList.add(commentModel);
                    }
                    feedModel.setCommentList(commentList);

                    feedList.add(feedModel);
                }

                List<LatLng> points = new ArrayList<LatLng>();
                // Each point is a two-element array read as strings, with index 0 used as latitude
                // and index 1 as longitude. A value that is not a number makes Double.valueOf
                // throw NumberFormatException, which the JSONException handler below does not
                // catch.
                JSONArray jsonArrPoint = jsonObject.getJSONArray("points");
                for (int i = 0; i < jsonArrPoint.length(); i++) {
                    JSONArray js_arr = jsonArrPoint.getJSONArray(i);
                    LatLng point = new LatLng(Double.valueOf(js_arr.getString(0)), Double.valueOf(js_arr.getString(1)));
                    points.add(point);
                }
                user.setLatLngs(points);

                // The feed list is attached only here, after the points, so any earlier parse
                // error leaves it off the returned user.
                user.setFeedList(feedList);
                return user;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 获取足迹详情
     * @param uid
     * @param fId
     * @return
     */
    public User feedView(String uid,String fId){
        User user=new User();

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/feed/view?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("fId", fId));

        String result = FLHttpRequest.HttpPost(url, params);

        try {
            JSONObject json_data = new JSONObject(result);

            if(json_data.getInt("code")==0){
                JSONObject jsonObject = json_data.getJSONObject("data");
                JSONObject jsonItem=jsonObject.getJSONObject("user");
                user.setU_id(uid);
                user.setU_name(jsonItem.getString("u_name"));
                user.setU_email(jsonItem.getString("u_email"));
                user.setU_gender(jsonItem.getString("u_gender"));
                user.setU_signature(jsonItem.getString("u_signature"));
                user.setU_location_name(jsonItem.getString("u_location_name"));
                user.setU_travel_need_types(jsonItem.getString("u_travel_need_types"));
                user.setU_travel_need_note(jsonItem.getString("u_travel_need_note"));
                user.setU_birthday(jsonItem.getString("u_birthday"));
                user.setU_profile_image(jsonItem.getString("u_profile_image"));
                user.setU_avatar_path(jsonItem.getString("u_avatar_path"));

                FeedModel feedModel=new FeedModel();

                feedModel.setF_message(jsonObject.getString("f_message"));
                feedModel.setF_image_path(jsonObject.getString("f_image_path"));
                feedModel.setPraise_count(jsonObject.getString("praise_count"));
                feedModel.setComment_count(jsonObject.getString("comment_count"));
                feedModel.setF_created(jsonObject.getString("f_created"));
                // The returned user's id is the uid argument, while the feed's u_id comes from the
                // reply.
                feedModel.setU_id(jsonObject.getString("u_id"));

                user.setFeedModel(feedModel);

                List<CommentModel> commentList=new ArrayList<CommentModel>();
                JSONArray arrayComments=jsonObject.getJSONArray("comments");
                for(int i=0;i<arrayComments.length();i++){
                    JSONObject js_comment=arrayComments.getJSONObject(i);
                    CommentModel commentModel=new CommentModel();
                    commentModel.setFc_message(js_comment.getString("fc_message"));
                    commentModel.setFc_created(js_comment.getString("fc_created"));

                    JSONObject js_c_user=js_comment.getJSONObject("user");
                    // Commenters, and praisers below, get a User holding only id and name.
                    User c_user=new User();
                    c_user.setU_id(js_c_user.getString("u_id"));
                    c_user.setU_name(js_c_user.getString("u_name"));
                    commentModel.setUser(c_user);

                    commentList.add(commentModel);
                }

                List<PraiseModel> praiseList=new ArrayList<PraiseModel>();
                JSONArray arrayPraise=jsonObject.getJSONArray("praises");
                for(int i=0;i<arrayPraise.length();i++){
                    JSONObject js_praise=arrayPraise.getJSONObject(i);
                    PraiseModel praiseModel=new PraiseModel();
                    praiseModel.setFp_created(js_praise.getString("fp_created"));
                    JSONObject js_p_user=js_praise.getJSONObject("user");
                    User p_user=new User();
                    p_user.setU_id(js_p_user.getString("u_id"));
                    p_user.setU_name(js_p_user.getString("u_name"));
                    praiseModel.setUser(p_user);

                    praiseList.add(praiseModel);
                }
                // The lists are set on the FeedModel already attached to user, so the returned
                // user sees them without attaching it again.
                feedModel.setCommentList(commentList);
                feedModel.setPraiseList(praiseList);

                return user;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
    /**
     * Adds a praise by uid to feed fId. Returns true exactly when the reply's code is 0, and false
     * for any other code or an unparsable reply.
     */
    public Boolean addPraise(String uid,String fId){

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/feed/addPraise?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("fId", fId));

        String result = FLHttpRequest.HttpPost(url, params);

        Boolean b;

        try {

            b=new JSONObject(result).getInt("code")==0?true:false;

        } catch (JSONException e) {
            e.printStackTrace();

            b=false;
        }
        return b;
    }
    /**
     * Same parameters and result rule as addPraise, sent to the removePraise endpoint.
     */
    public Boolean removePraise(String uid,String fId){
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/feed/removePraise?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("fId", fId));

        String result = FLHttpRequest.HttpPost(url, params);

        Boolean b;

        try {

            b=new JSONObject(result).getInt("code")==0?true:false;

        } catch (JSONException e) {
            e.printStackTrace();

            b=false;
        }
        return b;
    }
    /**
     * Posts message as a comment by uid on feed fId. The result follows the same rule as
     * addPraise; nothing about the new comment is read from the reply.
     */
    public Boolean feedCommentAdd(String uid,String fId,String message){

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/feed_comment/add?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("fId", fId));
        params.add(new BasicNameValuePair("message", message));

        String result = FLHttpRequest.HttpPost(url, params);

        Boolean b;

        try {

            b=new JSONObject(result).getInt("code")==0?true:false;

        } catch (JSONException e) {
            e.printStackTrace();

            b=false;
        }
        return b;
    }
    /**
     * 我的好友接口
     * @param uid
     * @param type
     * @return
     */
    public List<User> contactListAll(String uid,String type){

        List<User> list=new ArrayList<User>();

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/contact/listAll?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("type", type));

        String result = FLHttpRequest.HttpPost(url, params);
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0) {
                JSONArray jsonArray=json_data.getJSONObject("data").getJSONArray("list");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject js_item=jsonArray.getJSONObject(i);
                    User user=new User();
                    user.setU_id(js_item.getString("u_id"));
                    user.setU_name(js_item.getString("u_name"));
                    user.setU_signature(js_item.getString("u_signature"));
                    list.add(user);
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  list;
    }
    /**
     * 增加信用值
     * @param uid
     * @param credit
     * @return
     */
    public Boolean increaseCredit(String uid,String credit){
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/user/increaseCredit?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("credit", credit));

        String result = FLHttpRequest.HttpPost(url, params);

        Boolean b;

        try {

            b=new JSONObject(result).getInt("code")==0?true:false;

        } catch (JSONException e) {
            e.printStackTrace();

            b=false;
        }
        return b;
    }

    /**
     * 添加勋章
     * @param uid
     * @param credit
     * @param name
     * @return
     */
    public ResultModel medalAdd(String  uid,int credit,String name){
        ResultModel resultModel = new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/medal/add?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("name",name));
        params.add(new BasicNameValuePair("credit",credit+""));

        String result = FLHttpRequest.HttpPost(url, params);
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                resultModel.setIsSuccess(true);
            }else{
                resultModel.setIsSuccess(false);
                resultModel.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultModel.setIsSuccess(false);
        }
        return resultModel;
    }
    /**
     * 更新密码
     * @param uid
     * @param oldPassword
     * @param newPassword
     * @return
     */
    public ResultModel updatePassword(String uid,String oldPassword, String newPassword)  {
        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/user/updatePassword?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("oldPassword", oldPassword));
        params.add(new BasicNameValuePair("newPassword", newPassword));

        String result = FLHttpRequest.HttpPost(url, params);
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                model.setIsSuccess(true);
            }else{
                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
        }
        return model;
    }

    /**
     * 修改user个人信息
     * @param uid
     * @param strData json字符串
     * @param imagePath
     * @return
     */
    public ResultModel userUpdate(String uid,String strData, String imagePath) {

        ResultModel model = new ResultModel();

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/user/update?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("data", strData));

        String result;
        // A non-empty imagePath sends the file through FLHttpRequest.post under the field name
        // "image[]"; otherwise a plain form post is used.
        if (!StringUtil.isEmpty(imagePath)) {
            result = FLHttpRequest.post(url, params, "image[]", imagePath);
        } else {
            result = FLHttpRequest.HttpPost(url, params);
        }

        try {

            JSONObject json_data = new JSONObject(result);

            if (json_data.getInt("code") == 0) {
                JSONObject jsonObject = json_data.getJSONObject("data");

                model.setIsSuccess(true);
                AppSingleton.travel_needs = jsonObject.getString("u_travel_need_types");
                AppSingleton.travel_notes = jsonObject.getString("u_travel_need_note");
            } else {

                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }
    /**
     *  （足迹）标记地点
     * @param uid
     * @param message
     * @param latitude
     * @param longitude
     * @param imageWidth
     * @param imageHeight
     * @param imagePath
     * @return
     */
    public ResultModel feedAdd(String uid, String message, String latitude, String longitude, String imageWidth, String imageHeight,String imagePath){

        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/feed/add?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("message", message));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("longitude", longitude));

        String result;
        if(!StringUtil.isEmpty(imagePath)){
            params.add(new BasicNameValuePair("imageWidth", imageWidth));
            params.add(new BasicNameValuePair("imageHeight", imageHeight));
            result=FLHttpRequest.post(url,params,"image[]",imagePath);
        }else{
            result=FLHttpRequest.HttpPost(url,params);
        }
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                // The value is discarded. The call only makes success depend on data being an
                // object, because a missing data throws and turns the result into a parse failure.
                json_data.getJSONObject("data");

                model.setIsSuccess(true);
            }else{
                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     * Sends the user's latitude and longitude. Result handling is the same as in feedAdd,
     * including the need for a data object.
     */
    public ResultModel userUpdateLocation(String uid,String latitude,String longitude) {

        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/user/updateLocation?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("longitude", longitude));

        String result=FLHttpRequest.HttpPost(url,params);

        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                json_data.getJSONObject("data");

                model.setIsSuccess(true);
            }else{
                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     *  举报接口
     * @param uid
     * @param targetId 举报目标 id
     * @param targetType 举报类型
     *
     * @param content 举报内容(信息)
     * @return
     */
    public ResultModel reportAdd(String uid,String targetId,String targetType, String content){

        ResultModel model=new ResultModel();

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/report/add?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("targetId", targetId));
        params.add(new BasicNameValuePair("targetType", targetType));
        params.add(new BasicNameValuePair("content", content));


        String result=FLHttpRequest.HttpPost(url,params);

        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                json_data.getJSONObject("data");

                model.setIsSuccess(true);
            }else{
                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     *  意见反馈接口
     * @param uid
     * @param message 反馈内容(信息)
     * @return
     */
    public ResultModel feedbackAdd(String uid,String message){

        ResultModel model=new ResultModel();

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/feedback/add?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("message", message));


        String result=FLHttpRequest.HttpPost(url,params);

        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                json_data.getJSONObject("data");

                model.setIsSuccess(true);
            }else{
                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     *上传头像
     * @param uid
     * @param imagePath
     * @return
     */
    public ResultModel uploadProfileImage(String uid,String imagePath){

        ResultModel model=new ResultModel();

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/user/uploadProfileImage?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", uid));

        String result=FLHttpRequest.post(url,params,"image[]",imagePath);

        try {
            JSONObject json_data = new JSONObject(result);

            if(json_data.getInt("code")==0){
                json_data.getJSONObject("data");
                model.setIsSuccess(true);
            }else{

                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     * 添加收藏
     * @param uid
     * @param targetType
     * @param targetId
     * @return
     */
    public ResultModel favoriteAdd(String uid, String targetType,String targetId){
        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/favorite/add?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", uid));
        params.add(new BasicNameValuePair("targetType", targetType));
        params.add(new BasicNameValuePair("targetId", targetId));

        String result=FLHttpRequest.HttpPost(url,params);

        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                json_data.getJSONObject("data");

                model.setIsSuccess(true);

            }else{

                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     * 批量删除收藏
     * @param uId
     * @param list
     * @return
     */
    public ResultModel favoriteRemoveByFaIds(String uId,List<String> list){

        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);
        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/favorite/removeByFaIds?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", uId));


        for(int i=0;i<list.size();i++)
        {
            // The index follows list order, starting at 0, so the keys stay in step with the list
            // positions.
            params.add(new BasicNameValuePair(String.format("faIds[%d]",i), list.get(i)));
        }

        String result=FLHttpRequest.HttpPost(url,params);
        Log.i("favorite delete",result);
        Log.i("favorite delete",params.toString());
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                model.setIsSuccess(true);
            }else{

                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     * Lists the favorites of uid. Each entry's target_info is read as a feed whatever
     * fa_target_type says. If target_info lacks the feed keys, parsing stops with a JSONException
     * and the entries read before it are returned.
     */
    public List<FavoriteModel> favoriteListAll(String uid){

        List<FavoriteModel> modelList=new ArrayList<FavoriteModel>();

        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);
        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/favorite/listAll?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uId", uid));

        String result=FLHttpRequest.HttpPost(url,params);
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                JSONObject jsonObject=json_data.getJSONObject("data");
                JSONArray js_array=jsonObject.getJSONArray("list");
                for(int i=0;i<js_array.length();i++){
                    JSONObject js_item=js_array.getJSONObject(i);

                    FavoriteModel favoriteModel=new FavoriteModel();

                    favoriteModel.setFa_target_id(js_item.getString("fa_target_id"));
                    favoriteModel.setFa_id(js_item.getString("fa_id"));
                    favoriteModel.setFa_target_type(js_item.getString("fa_target_type"));
                    favoriteModel.setFa_created(js_item.getString("fa_created"));

                    FeedModel feedModel=new FeedModel();
                    JSONObject js_itemF=js_item.getJSONObject("target_info");
                    feedModel.setFeed_id(js_itemF.getString("f_id"));
                    feedModel.setU_id(js_itemF.getString("u_id"));
                    feedModel.setF_message(js_itemF.getString("f_message"));
                    feedModel.setF_image_path(js_itemF.getString("f_image_path"));
                    feedModel.setF_image_width(js_itemF.getString("f_image_width"));
                    feedModel.setF_image_height(js_itemF.getString("f_image_height"));
                    feedModel.setF_latitude(js_itemF.getString("f_latitude"));
                    feedModel.setF_longitude(js_itemF.getString("f_longitude"));
                    feedModel.setF_location_name(js_itemF.getString("f_location_name"));
                    feedModel.setF_created(js_itemF.getString("f_created"));

                    favoriteModel.setTargetInfoModel(feedModel);
                    modelList.add(favoriteModel);
                }
                return modelList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  modelList;
    }

    /**
     * 发现用户
     * @param user
     * @param distance
     * @return
     */
    public List<FeedModel> feedFind(User user, int distance) {
        List<FeedModel> list=new ArrayList<FeedModel>();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url = "http://service.example/api/feed/find?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uId", user.getU_id()));
        params.add(new BasicNameValuePair("latitude", user.getU_latitude()));
        params.add(new BasicNameValuePair("longitude", user.getU_longitude()));
        // Any non-zero distance, negative values included, is posted as its decimal text.
        if(distance!=0)params.add(new BasicNameValuePair("distance", String.valueOf(distance)));

        String result = FLHttpRequest.HttpPost(url, params);

        try {
            JSONObject json_data = new JSONObject(result);

            if (json_data.getInt("code") == 0) {
                JSONArray jsonArray = json_data.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject js_item = jsonArray.getJSONObject(i);
                        FeedModel model = new FeedModel();
                        model.setU_id(js_item.getString("u_id"));
                        model.setFeed_id(js_item.getString("f_id"));
                        model.setF_message(js_item.getString("f_message"));
                        model.setF_image_path(js_item.getString("f_image_path"));
                        model.setF_image_width(js_item.getString("f_image_width"));
                        model.setF_image_height(js_item.getString("f_image_height"));
                        model.setF_location_name(js_item.getString("f_location_name"));
                        model.setF_latitude(js_item.getString("f_latitude"));
                        model.setF_longitude(js_item.getString("f_longitude"));
                        // The same two keys are parsed again into doubles to build the LatLng.
                        model.setLatLng(new LatLng(Double.valueOf(js_item.getString("f_latitude")), Double.valueOf(js_item.getString("f_longitude"))));
                        model.setDistance(js_item.getString("distance"));
                        list.add(model);
                    }
                    return list;
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  list;
    }

    /**
     *  添加好友
     * @param uid1
     * @param uid2
     * @return
     */
    public  ResultModel contactAdd(String uid1,String uid2){

        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/contact/add?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid1", uid1));
        params.add(new BasicNameValuePair("uid2", uid2));

        String result=FLHttpRequest.HttpPost(url,params);

        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                model.setIsSuccess(true);
            }else{
                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     *  移除好友
     * @param uid1
     * @param uid2
     * @return
     */
    public  ResultModel contactRemove(String uid1,String uid2){

        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/contact/remove?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid1", uid1));
        params.add(new BasicNameValuePair("uid2", uid2));

        String result=FLHttpRequest.HttpPost(url,params);

        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                model.setIsSuccess(true);
            }else{
                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     * 更新足迹
     * @param fid
     * @param message
     * @param latitude
     * @param longitude
     * @param imagePath
     * @return
     */
    public ResultModel feedUpdate(String fid, String message, String latitude, String longitude,String imagePath){

        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/feed/update?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fId", fid));
        params.add(new BasicNameValuePair("message", message));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("longitude", longitude));

        String result;
        if(!StringUtil.isEmpty(imagePath)){
            Bitmap bitmap=ImageUtil.getBitmap(imagePath);
            // Width and height are posted as decimal text; for example, a 640 by 480 image sends
            // "640" and "480".
            params.add(new BasicNameValuePair("imageWidth", String.valueOf(bitmap.getWidth())));
            params.add(new BasicNameValuePair("imageHeight", String.valueOf(bitmap.getHeight())));
            result=FLHttpRequest.post(url,params,"image[]",imagePath);
        }else{
            result=FLHttpRequest.HttpPost(url,params);
        }
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                json_data.getJSONObject("data");

                model.setIsSuccess(true);
            }else{

                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }

    /**
     * 删除足迹
     * @param fId
     * @return
     */
    public ResultModel feedDelete(String fId){

        ResultModel model=new ResultModel();
        ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.addAll(infoParams);

        String sig = FLHttpRequest.gen_sig(getParams);
        String url="http://service.example/api/feed/delete?";
        url += FLHttpRequest.arrAfterSortToString(getParams);
        url += "sig=" + sig;//(签名参数加在最后）

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fId", fId));

        String result=FLHttpRequest.HttpPost(url,params);
        try {
            JSONObject json_data = new JSONObject(result);
            if(json_data.getInt("code")==0){
                model.setIsSuccess(true);
            }else{
                model.setIsSuccess(false);
                model.setMessage(json_data.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setIsSuccess(false);
            model.setMessage("json解析错误");
        }
        return model;
    }
}
