/*
 * A Volley POST to updateaccount.php under Config.SERVER. Volley calls getParams to build the form
 * body from id, fullname, email and mobile, which the constructor fills.
 */
package com.melvotra.cleanchain;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class UpdateAccountRequest extends StringRequest {
    private static final String UPDATE_REQUEST_URL = Config.SERVER + "updateaccount.php";
    private Map<String, String> params= new HashMap<>();

    public UpdateAccountRequest(String id, String name, String email, String mobile, Response.Listener<String> listener) {
        // The error listener is null, so a failed request never reaches the caller.
        super(Method.POST, UPDATE_REQUEST_URL, listener, null);
        params.put("id", id);
        params.put("fullname", name);
        params.put("email", email);
        params.put("mobile", mobile);
    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }
}
