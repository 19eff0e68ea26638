/*
 * Posts a user id to myorders.php under Config.SERVER as the single form field "id", taken by
 * Volley from getParams. Only a success listener is attached, so failures give no callback.
 */
package com.melvotra.cleanchain;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class MyOrdersRequest extends StringRequest {
    private static final String MY_ORDERS_REQUEST_URL = Config.SERVER + "myorders.php";
    private Map<String, String> params= new HashMap<>();

    public MyOrdersRequest(String id,Response.Listener<String> listener) {
        super(Method.POST, MY_ORDERS_REQUEST_URL, listener, null);
        params.put("id",id);
    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }
}
