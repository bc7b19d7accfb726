/*
 * Runs the SMS sign-up calls through one shared instance. reg and resendSms remember the phone
 * number, and login sends that number with the code; on success it stores the token, the number,
 * the user id and the names in Prefs. Each call goes through post, which builds a small JSON body,
 * sends it and maps the HTTP status to a result code, keeping a parsed 200 body in response for
 * login to read. The public methods are synchronized, so two requests never share the phone and
 * response fields at once.
 */
package com.evvivio.android.classes;

import android.content.Context;

import com.evvivio.android.AppSocket.Router;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Registration by SMS code over HTTP (base Router.SERVER_URL + ":" + Router.PORT_RES).
 * POST /reg {phone}, POST /login {phone, code} -> {token, user:{id, firstname, lastname}}, POST /resendSms {phone}.
 * Blocking calls (run them off the UI thread). They return 200 ok, 0 no connection, 403 blocked,
 * 2 code/registration expired (HTTP 410), anything else = refused (e.g. 401 wrong code).
 */
public class HttpRequest
{
    public static final int OK = 200;
    public static final int NO_CONNECTION = 0;
    public static final int BLOCKED = 403;
    public static final int EXPIRED = 2;

    private static final int TIMEOUT = 15000;
    private static HttpRequest instance;

    private String phone;
    private JSONObject response;

    private HttpRequest()
    {
    }

    public static synchronized HttpRequest getInstance(Context context)
    {
        if (instance == null)
            instance = new HttpRequest();
        return instance;
    }

    public synchronized int reg(String phone)
    {
        this.phone = phone;
        return post("/reg", "phone", phone, null, null);
    }

    public synchronized int resendSms(String phone)
    {
        // A null or empty argument resends to the number kept from the last reg or resend call.
        if (phone != null && !phone.equals(""))
            this.phone = phone;
        return post("/resendSms", "phone", this.phone, null, null);
    }

    public synchronized int login(String code)
    {
        // With no number in memory, for example in a new process, the number saved in Prefs by an
        // earlier login is used.
        String number = phone != null ? phone : Prefs.getString(Client.PHONENUMBER, "");
        int result = post("/login", "phone", number, "code", code);
        if (result != OK)
            return result;

        String token = string(response, "token");
        // A 200 reply without a token is reported as NO_CONNECTION, and nothing is saved.
        if (token == null)
            return NO_CONNECTION;
        Prefs.putString(Client.TOKEN, token);
        Prefs.putString(Client.PHONENUMBER, number);

        JSONObject user = response.optJSONObject("user");
        if (user != null)
        {
            if (user.has("id"))
                Prefs.putLong(Client.ID, user.optLong("id"));
            String firstname = string(user, "firstname");
            String lastname = string(user, "lastname");
            // The names are saved only as a pair, so a reply with just one name leaves both stored
            // names unchanged.
            if (firstname != null && lastname != null)
            {
                Prefs.putString(Client.FIRSTNAME, firstname);
                Prefs.putString(Client.LASTNAME, lastname);
            }
        }
        return OK;
    }

    private static String string(JSONObject object, String key)
    {
        // Missing keys, JSON null and empty strings all come back as null.
        if (object == null || object.isNull(key))
            return null;
        String value = object.optString(key, "");
        return value.equals("") ? null : value;
    }

    private int post(String path, String key1, String value1, String key2, String value2)
    {
        // Cleared first so a failed request never leaves the previous reply for login to read.
        response = null;
        HttpURLConnection connection = null;
        try
        {
            JSONObject body = new JSONObject();
            // Null values are sent as empty strings, and the second pair is added only when key2
            // is given.
            body.put(key1, value1 == null ? "" : value1);
            if (key2 != null)
                body.put(key2, value2 == null ? "" : value2);
            byte[] bytes = body.toString().getBytes("UTF-8");

            URL url = new URL(Router.SERVER_URL + ":" + Router.PORT_RES + path);
            connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Fixed-length streaming sends a Content-Length header instead of using chunked
            // encoding.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            int status = connection.getResponseCode();
            if (status == 200)
            {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int n;
                while ((n = in.read(chunk)) != -1)
                    buffer.write(chunk, 0, n);
                in.close();
                response = new JSONObject(buffer.toString("UTF-8"));
                return OK;
            }
            // 410 maps to EXPIRED and non-positive codes map to NO_CONNECTION. Any other status,
            // such as 401, is returned as is.
            if (status == 410)
                return EXPIRED;
            return status <= 0 ? NO_CONNECTION : status;
        } catch (Exception e)
        {
            e.printStackTrace();
            return NO_CONNECTION;
        } finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }
}
