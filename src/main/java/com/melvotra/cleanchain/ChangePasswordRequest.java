/*
 * Posts the user id and new password as form fields to changepassword.php under Config.SERVER;
 * Volley builds the POST body from getParams. No error listener is given, so failures produce no
 * callback.
 */
package com.melvotra.cleanchain;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends StringRequest {
    private static final String CHANGE_PASSWORD_REQUEST_URL = Config.SERVER + "changepassword.php";
    private Map<String, String> params= new HashMap<>();

    public ChangePasswordRequest(String id, String password, Response.Listener<String> listener) {

        super(Method.POST, CHANGE_PASSWORD_REQUEST_URL, listener, null);
        params.put("id",id);
        params.put("password", password);
    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }
}
