/*
 * Builds name/value parameter lists for each backend action and hands each list, with a full
 * endpoint address, to a JSONParser, returning the JSON object it produces. Most addresses join
 * the single host constant IP to a path constant. GetFlight instead takes a host from the caller
 * and prefixes plain http. Every request carries a "tag" pair first, then the action's own fields.
 * Login state is not held here: a local DatabaseHandler's row count marks a stored user, and
 * logging out clears its tables.
 */
package db;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {

    /**
     * Created once in the constructor and reused by every request method on this instance.
     */
    private JSONParser jsonParser;
    /**
     * Path constants are relative and are joined to IP at call time, so moving the backend for
     * every call except GetFlight only needs IP changed.
     */
    private static String loginURL ="/ci/index.php/share/getUserByEmailAndPassword/";
    private static String registerURL = "/ah_login_api/";
    private static String SearchFlihgtURL="/br/index.php/welcome/GetFlight/";

    private static String Get_hospitals_URL =
            "/ci/index.php/share/Get_hospitals/";
    private static String Get_Erdata_URL =
            "/ci/index.php/share/Get_erdata/";
    private static String Get_news_URL =
            "/ci/index.php/share/Get_news/";

    private static String add_needs_URL =
            "/ci/index.php/share/add_needs_updated/";
    private static String add_bloods_URL =
            "/ci/index.php/share/add_bloods/";
    private static String add_news_URL =
            "/ci/index.php/share/add_news_updated/";

    private static String update_needs_URL =
            "/ci/index.php/share/update_needs_updated/";
    private static String update_bloods_URL =
            "/ci/index.php/share/update_bloods_updated/";
    private static String update_news_URL =
            "/ci/index.php/share/update_news_updated/";


    private static String getupdate_URL =
            "/ci/index.php/share/Get_update";
    /**
     * Already includes the https scheme and has no trailing slash, so each path, which starts with
     * a slash, is appended directly with no separator added.
     */
    private static String IP="https://backend-server.example";


    /**
     * Values sent as the "tag" parameter. Several methods share one value: the Get_ methods send
     * SearchFlihgt_tag, and add_news, updateneeds and updatenews send add_needs_tag.
     */
    private static String login_tag = "login";
    private static String register_tag = "register";
    private static String add_needs_tag = "Add Needs";
    private static String add_bloods_tag = "Add Bloods";
    private static String SearchFlihgt_tag = "Search Fligt";
    /**
     * Holds the last address built by loginUser, GetFlight or a Get_ method, and each of those
     * calls overwrites it. The other methods build their address inline and leave it unchanged.
     */
    private String URL = null;

    // constructor
    public UserFunctions(){
        jsonParser = new JSONParser();
    }

    /**
     * function make Login Request
     * @param username
     * @param password
     * */

    public JSONObject loginUser(String username, String password){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Pairs go out in insertion order. For example, username "a" and password "b" yield
        // tag=login, username=a, password=b.
        params.add(new BasicNameValuePair("tag", login_tag));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        // The result is the https host followed by /ci/index.php/share/getUserByEmailAndPassword/.
        URL=IP+loginURL;
        JSONObject json = jsonParser.getJSONFromUrl(URL, params);
        // return json
        return json;
    }


    public JSONObject GetFlight(String FlightNo,String IP){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", SearchFlihgt_tag));
        params.add(new BasicNameValuePair("FlightNo", FlightNo));
        URL="http://"+IP+SearchFlihgtURL;
        JSONObject json = jsonParser.getJSONFromUrl(URL, params);
        // return json
        return json;
    }

    public JSONObject Get_erdata(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the tag pair is sent. The endpoint alone decides what data comes back.
        params.add(new BasicNameValuePair("tag", SearchFlihgt_tag));
        URL = IP+Get_Erdata_URL;
        JSONObject json = jsonParser.getJSONFromUrl(URL, params);
        // Logs the whole response at error level before returning it. toString is called directly
        // on the object getJSONFromUrl returned.
        Log.e("JSON", json.toString());
        // return json
        return json;
    }

    public JSONObject Get_news(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", SearchFlihgt_tag));
        URL = IP+Get_news_URL;
        JSONObject json = jsonParser.getJSONFromUrl(URL, params);
        Log.e("JSON", json.toString());
        // return json
        return json;
    }

    /**
     * Same shape as Get_news, but the response is not logged.
     */
    public JSONObject Get_hospitals(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", SearchFlihgt_tag));
        URL = IP+Get_hospitals_URL;
        JSONObject json = jsonParser.getJSONFromUrl(URL, params);
        // return json
        return json;
    }

    public JSONObject Get_update(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", SearchFlihgt_tag));
        // getupdate_URL has no trailing slash, unlike the other paths, so the address ends at
        // Get_update.
        URL = IP+getupdate_URL;
        JSONObject json = jsonParser.getJSONFromUrl(URL, params);
        Log.e("JSON", json.toString());
        // return json
        return json;
    }


    /**
     * function make Register Request
     * @param name
     * @param email
     * @param password
     * */
    public JSONObject registerUser(String name, String email, String password){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // registerURL lies outside the /ci/index.php/share/ tree used by most calls. The address
        // is passed inline, so the URL field keeps its previous value.
        params.add(new BasicNameValuePair("tag", register_tag));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(IP+registerURL, params);
        // return json
        return json;
    }

    /**
     * function make Add needs Request
     * @param needs_text
     * @param phone
     * @param hospital_ID
     * @param user_id

     * */
    public JSONObject add_needs(String needs_text, String phone, String hospital_ID,String user_id){
        // Logs the hospital id at error level on each call, before the request is built.
        Log.e("hospital_@ add_needs",hospital_ID);
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", add_needs_tag));
        params.add(new BasicNameValuePair("needs_text", needs_text));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("hospital_id", hospital_ID));
        params.add(new BasicNameValuePair("user_id", user_id));
        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(IP+add_needs_URL, params);
        // return json
        return json;
    }

    /**
     * function make Add bloods Request
     * @param needs_text
     * @param phone
     * @param hospital_ID
     * @param user_id
     *
     * */
    public JSONObject add_bloods(String needs_text, String phone, String hospital_ID,String user_id){
        Log.e("hospital_@ add_bloods",hospital_ID);
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", add_bloods_tag));
        // The needs_text argument is sent under the key bloods_text. Only this key, the tag and
        // the endpoint differ from add_needs.
        params.add(new BasicNameValuePair("bloods_text", needs_text));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("hospital_id", hospital_ID));
        params.add(new BasicNameValuePair("user_id", user_id));
        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(IP+add_bloods_URL, params);
        // return json
        return json;
    }

    /**
     * function make Add news Request
     * @param news_text
     * @param user_id

     * */
    public JSONObject add_news(String news_text, String user_id){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Shares add_needs_tag with add_needs. The endpoint and the news_text key are what set
        // this request apart.
        params.add(new BasicNameValuePair("tag", add_needs_tag));
        params.add(new BasicNameValuePair("news_text", news_text));
        params.add(new BasicNameValuePair("user_id", user_id));
        // getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(IP+add_news_URL, params);
        // return json
        return json;
    }
    /**
     * funtion to check update needs
     * @param news_id
     * @param userid
     * @return
     */
    public JSONObject updateneeds(String news_id, String userid){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", add_needs_tag));
        // The record id goes under key "id" and the user under "userid", not the "user_id" key
        // used by the add calls.
        params.add(new BasicNameValuePair("id", news_id));
        params.add(new BasicNameValuePair("userid", userid));
        JSONObject json = jsonParser.getJSONFromUrl(IP+update_needs_URL, params);
        return json;
    }
    /**
     * funtion to check update bloods
     * @param news_id
     * @param userid
     * @return
     */
    public JSONObject updatebloods(String news_id, String userid){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Matches updateneeds except for the bloods tag and the endpoint.
        params.add(new BasicNameValuePair("tag", add_bloods_tag));
        params.add(new BasicNameValuePair("id", news_id));
        params.add(new BasicNameValuePair("userid", userid));
        JSONObject json = jsonParser.getJSONFromUrl(IP+update_bloods_URL, params);
        return json;
    }

    /**
     * funtion to check update news
     * @param news_id
     * @return
     */
    public JSONObject updatenews(String news_id){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the tag and the record id are sent. No user id is included, unlike the needs and
        // bloods updates.
        params.add(new BasicNameValuePair("tag", add_needs_tag));
        params.add(new BasicNameValuePair("id", news_id));
        JSONObject json = jsonParser.getJSONFromUrl(IP+update_news_URL, params);
        return json;
    }

    /**
     * Function get Login status
     * */
    public boolean isUserLoggedIn(Context context){
        // A new DatabaseHandler is created for each check. Any stored row counts as logged in, so
        // a count of 0 returns false and 1 or more returns true.
        DatabaseHandler db1 = new DatabaseHandler(context);
        int count = db1.getRowCount();
        if(count > 0){
            // user logged in
            return true;
        }
        return false;
    }

    /**
     * Function to logout user
     * Reset Database
     * */
   public boolean logoutUser(Context context){
        DatabaseHandler db1 = new DatabaseHandler(context);
        // Logging out here means resetting the local tables. True is returned once resetTables
        // returns, with no outcome of the reset checked.
        db1.resetTables();
        return true;
    }

}
