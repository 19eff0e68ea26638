/*
 * Holds one order record as five public strings, assigned unchanged by the package-private
 * constructor, with no parsing or checks.
 */
package com.melvotra.cleanchain;

public class AdapterItems {
    public String OrderID;
    public String Notes;
    public String Price;
    public String status;
    public String created_at;


    AdapterItems(String order_id, String notes, String price, String Status, String order_time)
    {
        OrderID = order_id;
        Notes = notes;
        Price = price;
        status = Status;
        created_at = order_time;
    }
}
