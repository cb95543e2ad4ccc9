/*
 * Turns the server's JSON response strings into model objects or simple values, with one static
 * method per kind of response. Each response carries an errCode field, and canGetData treats the
 * response as a success only when that field reads as "0". Most parsers call it first; on failure
 * they either return null or read the top-level errMessage instead. On success the payload sits
 * under info, which is read as an object, an array or a plain value and, for the model types,
 * handed to Gson as text. JSONException is caught and printed inside each method, so callers get
 * null, an empty list or false rather than an exception.
 */
package com.renlavex.newapi;

import com.renlavex.babyworks.base.Comment;
import com.renlavex.babyworks.base.Forum;
import com.renlavex.babyworks.base.Front;
import com.renlavex.babyworks.base.Theme;
import com.renlavex.babyworks.base.Threads;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.base.Waterfall;
import com.renlavex.babyworks.base.WaterfallComment;
import com.renlavex.babyworks.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json展示类
 */
public class ParseJson {

    /**
     * 判断错误码 0 -> 可以进行信息获取 errCode 非零 -> 获取失败
     * @param data 传过来的返回值
     * @return boolean值
     */
    public static final boolean canGetData(String data){
        // Starts false, so null or empty input, unparsable text, or a missing errCode all report
        // failure.
        boolean getData = false;
        if(data != null && !data.equals("") && data.length() > 0){
            try {
                JSONObject jObj = new JSONObject(data);
                // getString throws JSONException when errCode is absent, and the catch turns that
                // into false; any value other than "0", such as "1", also leaves false.
                String errCode = jObj.getString("errCode");
                if(errCode.equals("0")){
                    getData = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        return getData;
    }
    
    /**
     * 第三方用户注册
     */
    public static String parseThird_partyRegister(String data) {
        // Returns the error text on failure and the info value as a string on success, so the
        // caller must call canGetData itself to tell which one it got.
        String thirdPartyInfo = null;
        if (!canGetData(data)) {
            try {
                JSONObject job = new JSONObject(data);
                thirdPartyInfo = job.getString("errMessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                JSONObject job = new JSONObject(data);
                thirdPartyInfo = job.getString("info").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return thirdPartyInfo;
    }

    /**
     * 用户注册(成功返回用户ID，失败返回错误信息)
     */

    public static String parseUserRegister(String data){
        // Holds either the server's errMessage or, on success, info.uid; both are strings, so the
        // result alone does not show which case occurred.
        String errMsg = null;
        if(!canGetData(data)){
            try {
                JSONObject jObj = new JSONObject(data);
                errMsg = jObj.getString("errMessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject jObj = new JSONObject(data);
                // On success info is an object, and the user ID is its uid field.
                JSONObject json = jObj.getJSONObject("info");
                errMsg = json.getString("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errMsg;
    }

    /**
     * 获取用户信息
     */

    public static List<User> parseUserInfo(String data){
        // Null means a failed errCode; an empty list means a success response whose info object
        // was missing.
        List<User> list = null;
        if(!canGetData(data)){
        }else{
            // Created before parsing, so a JSONException below still returns this empty list
            // rather than null.
            list = new ArrayList<User>();
            try {
                JSONObject jObj = new JSONObject(data);
                JSONObject json = jObj.getJSONObject("info");
                // info is turned back into text because Gson reads JSON strings, not org.json
                // objects.
                String userInfoDataString = json.toString();
                Gson gson = new Gson();
                User userInfo = gson.fromJson(userInfoDataString, User.class);
                // The list never holds more than this one User.
                list.add(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 点赞
     */
    public static boolean parseLike(String data){
        // A like counts as successful exactly when errCode reads as "0"; nothing else in the body
        // is read.
        return canGetData(data);
    }

    /**
     * 解析错误码
     */
    public static String parseErrCode(String data){
        // Reads errMessage whatever errCode says, unlike parseErrMsg, which skips it for
        // successful responses.
        String errMessage = null;
        try {
            JSONObject json = new JSONObject(data);
            errMessage = json.getString("errMessage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errMessage;
    }
    
    /**
     * 解析错误信息
     */
    public static String parseErrMsg(String data){
    	String errMsg = null;
    	try {
			JSONObject job = new JSONObject(data);
			// The text is parsed before the check, so malformed input fails here; errMessage is
			// read only for failed responses, and a successful one returns null.
			if(!canGetData(data)){
				errMsg = job.getString("errMessage");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return errMsg;
    }
    
    /**
     * 编辑后上传宝宝ID
     */
    public static String parseBabyIdAfterUpdate(String data){
        // There is no errCode check: info is read as a string even for failed responses, and a
        // missing info gives null.
        String babyId = null;
        try {
            JSONObject jObj = new JSONObject(data);
            babyId = jObj.getString("info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return babyId;
    }

    /**
     * 解析帖子内容
     */
    public static com.renlavex.babyworks.base.Thread parseThreadContents(String data){
        // The fully qualified name is needed because the simple name Thread would resolve to
        // java.lang.Thread, which every Java file imports implicitly.
        com.renlavex.babyworks.base.Thread thread = null;
        if(!canGetData(data)){
        }else{
            try {
                JSONObject jObj = new JSONObject(data);
                JSONObject json = jObj.getJSONObject("info");
                String jsonDataString = json.toString();
                Gson gson = new Gson();
                thread = gson.fromJson(jsonDataString, com.renlavex.babyworks.base.Thread.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return thread;
    }
    
    /**
     * 获取论坛分类列表
     */
    public static List<Forum> getForumsList(String data){
        // Null for a failed errCode and also for any JSONException, as the catch below resets it.
        List<Forum> list = null;
        if(!canGetData(data)){
        }else{
            list = new ArrayList<Forum>();
            try {
                JSONObject jsonObj = new JSONObject(data);
                JSONObject infoJson = jsonObj.getJSONObject("info");
                // info.forums holds forum groups, and only each group's child array is kept,
                // flattened in order; for example, forums [{child:[A,B]},{child:[C]}] yields
                // [A,B,C].
                JSONArray allforumsarray = infoJson.getJSONArray("forums");
                int length = allforumsarray.length();
                for (int j = 0; j < length; j++) {
                    // Each element is read as text and parsed again into its own object; a group
                    // without a child array throws and ends the whole parse.
                    String childarrys = allforumsarray.getString(j);
                    JSONObject childlist = new JSONObject(childarrys);
                    JSONArray arrayChild = childlist.getJSONArray("child");
                    String jsonDataString = arrayChild.toString();
                    Type listType = new TypeToken<LinkedList<Forum>>() {}.getType();
                    Gson gson = new Gson();
                    LinkedList<Forum> forumOrdinaryTopList = gson.fromJson(jsonDataString, listType);
                    Iterator<Forum> iterator = forumOrdinaryTopList.iterator();
                    while (iterator.hasNext()) {
                        Forum forumsList = iterator.next();
                        list.add(forumsList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Throws away any forums added before the failure, so this method never returns a
                // partial list.
                list = null;
            }
        }
        return list;
    }
    
    /**
     * 获取宝宝主题
     */
    public static List<Theme> parseThemes(String data){
        List<Theme> list = null;
        if(!canGetData(data)){
        }else{
            // Null only for a failed errCode; a JSONException leaves this list empty, because
            // count and threads are both read before anything is added.
            list = new ArrayList<Theme>();
            Type listType = new TypeToken<LinkedList<Theme>>() {}.getType();
            try {
                JSONObject jObj = new JSONObject(data);
                JSONObject json = jObj.getJSONObject("info");
                // count is a single value for the whole response and is copied onto every Theme;
                // for example, count "12" with two threads gives both items count "12".
                String count = json.getString("count");
                JSONArray infoJsonArray = json.getJSONArray("threads");
                Gson gson = new Gson();
                String jsonComments = infoJsonArray.toString();
                LinkedList<Theme> themesList = gson.fromJson(jsonComments, listType);
                Iterator<Theme> iterator = themesList.iterator();
                while (iterator.hasNext()) {
                    Theme themes = iterator.next();
                    themes.setCount(count);
                    list.add(themes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * 解析论坛普通主题列表 page=0-->返回置顶和普通主题；
     * 其他page-->只返回普通主题
     */

    public static List<Threads> parseForumOrdinaryList(String data,int page){
        List<Threads> list = null;
        if(!canGetData(data)){
        }else{
            list = new ArrayList<Threads>();
            try {
                Type listType = new TypeToken<LinkedList<Threads>>() {}.getType();
                Gson gson = new Gson();
                JSONObject jsonObj = new JSONObject(data);
                JSONObject infoJson = jsonObj.getJSONObject("info");
                // threads is read before the page check, so a missing threads array fails before
                // any sticky thread is added, leaving the list empty.
                JSONArray allthreads = infoJson.getJSONArray("threads");
                Logger.d("threads :" + allthreads);
                // Only page 0 prepends the sticky threads from hasTopThreads, so they come first;
                // for example, page 0 with 2 sticky and 3 ordinary threads gives 5 items, while
                // page 1 gives only the 3.
                if(page == 0){
                    JSONArray hasTopThreads = infoJson.getJSONArray("hasTopThreads");
                    String jsonTopThreadsDataString = hasTopThreads.toString();
                    LinkedList<Threads> forumOrdinaryTopList = gson.fromJson(jsonTopThreadsDataString, listType);
                    Iterator<Threads> iterator = forumOrdinaryTopList.iterator();
                    while (iterator.hasNext()) {
                        Threads forumOrdinaryTopThreadsList = iterator.next();
                        list.add(forumOrdinaryTopThreadsList);
                    }
                }
                String jsonDataString = allthreads.toString();
                Logger.d("jsonDataString :" + jsonDataString);
                LinkedList<Threads> forumOrdinaryList = gson.fromJson(jsonDataString, listType);
                Iterator<Threads> iterator = forumOrdinaryList.iterator();
                while (iterator.hasNext()) {
                    Threads forumOrdinaryThreadsList = iterator.next();
                    list.add(forumOrdinaryThreadsList);
                }
                Logger.d("arrayList :" + list);
                // Debug logging only; the list is not changed.
                for (int i = 0; i < list.size(); i++) {
                    Logger.d("arrayList.get(i).subject :" + list.get(i).getSubject());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * 获取顶置帖
     */
    public static List<Threads> parseStickyTopics(String data){
        List<Threads> list = null;
        if(!canGetData(data)){
        }else{
            list = new ArrayList<Threads>();
            try {
                Type listType = new TypeToken<LinkedList<Threads>>() {}.getType();
                Gson gson = new Gson();
                JSONObject jsonObj = new JSONObject(data);
                // Here info is itself the array of sticky threads, not an object that wraps one.
                JSONArray jsonarray = jsonObj.getJSONArray("info");
                String jsonTopThreadsDataString = jsonarray.toString();
                LinkedList<Threads> forumOrdinaryTopList = gson.fromJson(jsonTopThreadsDataString, listType);
                Iterator<Threads> iterator = forumOrdinaryTopList.iterator();
                while (iterator.hasNext()) {
                    Threads forumOrdinaryTopThreadsList = iterator.next();
                    list.add(forumOrdinaryTopThreadsList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 获取我的feed
     */

    public static List<Front> parseFavors(String data){
        // The result comes straight from Gson, so it stays null on a failed errCode or a
        // JSONException instead of becoming an empty list.
        List<Front> list = null;
        if(!canGetData(data)){ }else{
            Type listType = new TypeToken<List<Front>>() {}.getType();
            Gson gson = new Gson();
            try {
                JSONObject jObj = new JSONObject(data);
                JSONObject json = jObj.getJSONObject("info");
                // The threads sit two levels down, at info.favors.threads.
                JSONObject favorsJson = json.getJSONObject("favors");
                JSONArray threadsJa = favorsJson.getJSONArray("threads");
                String jsonComments = threadsJa.toString();
                list = gson.fromJson(jsonComments, listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * 获取我的feed
     */

    public static List<Front> parseMyFavors(String data){
        List<Front> list = null;
        if(!canGetData(data)){ }else{
            Type listType = new TypeToken<List<Front>>() {}.getType();
            Gson gson = new Gson();
            try {
                JSONObject jObj = new JSONObject(data);
                // Same mapping as parseFavors, but here info is directly the array of Front items.
                JSONArray json = jObj.getJSONArray("info");
                String jsonComments = json.toString();
                list = gson.fromJson(jsonComments, listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 获取论坛列表
     */

    public static List<Forum> getForums(String data){
        List<Forum> list = null;
        if(!canGetData(data)){}else{
            Type listType = new TypeToken<List<Forum>>() {}.getType();
            Gson gson = new Gson();
            try {
                JSONObject jObj = new JSONObject(data);
                // Unlike getForumsList, info is a flat array of Forum objects mapped as it is,
                // with no child groups.
                JSONArray json = jObj.getJSONArray("info");
                String jsonComments = json.toString();
                list = gson.fromJson(jsonComments, listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 获取收藏主题的ID列表
     */
    public static List<String> parseFavorsToTid(String data){
        List<String> list = null;
        if(!canGetData(data)){ }else{
            Type listType = new TypeToken<List<String>>() {}.getType();
            Gson gson = new Gson();
            try {
                JSONObject jObj = new JSONObject(data);
                JSONObject json = jObj.getJSONObject("info");
                JSONObject favorsJson = json.getJSONObject("favors");
                // Reads info.favors.tids, from the same favors object that parseFavors takes
                // threads from, as a list of strings.
                JSONArray jsonArray = favorsJson.getJSONArray("tids");
                String jsonComments = jsonArray.toString();
                list = gson.fromJson(jsonComments, listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 解析宝物详情
     */

    public static Waterfall parseWaterfall(String data){
        Waterfall waterfall = null;
        if(!canGetData(data)){}else{
            Gson gson = new Gson();
            try {
                JSONObject jObj = new JSONObject(data);
                // info must be a JSON object, and its whole text maps onto one Waterfall.
                JSONObject infoJson = jObj.getJSONObject("info");
                String jsonComments = infoJson.toString();
                // A missing info returns null.
                waterfall = gson.fromJson(jsonComments, Waterfall.class);
            } catch (JSONException e) {
                e.printStackTrace();
                waterfall = null;
            }
        }
        return waterfall;
    }

    /**
     * 获取宝宝主题评论
     */
    public static List<WaterfallComment> parseWaterfallComment(String data){
        List<WaterfallComment> list = null;
        if(!canGetData(data)){ }else{
            // Null only for a failed errCode; a JSONException leaves this list empty, since count
            // and comments are read before any item is added.
            list = new ArrayList<WaterfallComment>();
            try {
                Type listType = new TypeToken<LinkedList<WaterfallComment>>() {}.getType();
                Gson gson = new Gson();
                JSONObject jObj = new JSONObject(data);
                JSONObject json = jObj.getJSONObject("info");
                // The shared info.count is copied onto each comment, as parseThemes does for
                // themes.
                String count = json.getString("count");
                JSONArray threadsJa = json.getJSONArray("comments");
                String jsonComments = threadsJa.toString();
                LinkedList<WaterfallComment> iteratorList = gson.fromJson(jsonComments, listType);
                Iterator<WaterfallComment> iterator = iteratorList.iterator();
                while (iterator.hasNext()) {
                    WaterfallComment waterfallCommentList = iterator.next();
                    waterfallCommentList.setCount(count);
                    list.add(waterfallCommentList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * 关注/取消关注
     */

    public static boolean parseFavorOrUnfavor(String data){
        boolean newBoolean = false;
        if(canGetData(data)){
            try {
                JSONObject infoJson = new JSONObject(data);
                // info is compared as an object, so only the string "true" counts; a JSON boolean
                // true is a Boolean, does not equal the string, and leaves false.
                if ("true".equals(infoJson.get("info"))) {
                    newBoolean = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newBoolean;
    }

    /**
     * 删除主题
     */

    public static boolean parseDelThreadOrPost(String data){
        boolean newBoolean = false;
        if(canGetData(data)){

            try {
                JSONObject infoJson = new JSONObject(data);
                JSONObject infoJson2 = infoJson.getJSONObject("info");
                // Only a num field holding the string "1" counts as a deletion; any other value, a
                // number included, gives false.
                if ("1".equals(infoJson2.get("num"))) {
                    newBoolean = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return newBoolean;
    }

    /**
     * 获取评论and回复
     */
    public static List<Comment> parseGetReply(String data){
        List<Comment> replyList = null;
        if(!canGetData(data)){
        }else{
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Comment>>() {}.getType();
            try {
                JSONObject jObj = new JSONObject(data);
                JSONArray json = jObj.getJSONArray("info");
                // The parameter is reused to hold the text of the info array, since the full
                // response is no longer needed after this point.
                data = json.toString();
                replyList = gson.fromJson(data, listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return replyList;
    }
    
    /**
     * 忘记密码-发送一条密码修改邮件
     */
    public static String parseSendPwd(String data){
        String errMessage = null;
        if(!canGetData(data)){
            try {
                JSONObject json=new JSONObject(data);
                errMessage = json.getString("errMessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject json=new JSONObject(data);
                // Both branches return an errMessage: the top-level one on failure and the one
                // inside info on success, so a successful send still yields the server's text.
                errMessage = json.getJSONObject("info").getString("errMessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errMessage;
	}
    
}
