/*
 * Posts login credentials to login.php under Config.SERVER as form fields read by Volley from
 * getParams. The username argument is sent under the key "mobile" and the password under
 * "password".
 */
package com.melvotra.cleanchain;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends StringRequest {
    private static final String LOGIN_REQUEST_URL = Config.SERVER + "login.php";
    private Map<String, String> params= new HashMap<>();

    public LoginRequest(String username, String password, Response.Listener<String> listener) {
        super(Method.POST, LOGIN_REQUEST_URL, listener, null);
        params.put("mobile", username);
        params.put("password", password);
    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }
}
