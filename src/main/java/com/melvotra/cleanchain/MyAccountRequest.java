/*
 * Posts a user id to myaccount.php under Config.SERVER as the single form field "id", taken by
 * Volley from getParams. Only a success listener is attached, so failures give no callback.
 */
package com.melvotra.cleanchain;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class MyAccountRequest extends StringRequest {

    private static final String MY_ACCOUNT_REQUEST_URL = Config.SERVER + "myaccount.php";
    private Map<String, String> params= new HashMap<>();

    public MyAccountRequest(String id,Response.Listener<String> listener) {
        super(Method.POST, MY_ACCOUNT_REQUEST_URL, listener, null);
        params.put("id",id);
    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }
}
