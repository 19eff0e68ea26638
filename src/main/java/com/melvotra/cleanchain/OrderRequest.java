/*
 * Posts an order to request.php under Config.SERVER as form fields: the user id, email, name and
 * mobile, the pickup address, the coordinates as strings, and the notes text. Volley reads the
 * POST body from getParams, and both the success and error listeners come from the caller.
 */
package com.melvotra.cleanchain;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class OrderRequest extends StringRequest {

    private static final String ORDER_REQUEST_URL = Config.SERVER + "request.php";
    private Map<String, String> params= new HashMap<>();

    public OrderRequest(String rid,String email, String rname, String rmobile, String pickaddress, String picklatitude,
                        String picklongitude,  String notes, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, ORDER_REQUEST_URL, listener, errorListener);
        params.put("rid",rid);
        params.put("email",email);
        params.put("rname", rname);
        params.put("rmobile",rmobile);
        params.put("pickaddress",pickaddress);
        params.put("picklatitude",picklatitude);
        params.put("picklongitude",picklongitude);
        params.put("notes",notes);

    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }
}
