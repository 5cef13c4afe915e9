/*
 * Holds one row of the branches table. z_dbAdapter fills it column by column, while the JSON
 * constructor reads id as an int and parses bcode, status, lat and lon from strings. A missing key
 * stops parsing at that field with a printed stack trace, and bname, bankcode and comment are
 * never set from JSON.
 */
package ir.lanrevex.iranoffline.app;

import org.json.JSONException;
import org.json.JSONObject;

public class db_Object
{
	public int id;
	public String bname;
	public int bcode;
	public String address;
	public String tel;
	public int status;
	
	public int bankcode;
	public String comment;
	
	public double lat;
	public double lon;
	
	public db_Object()
	{
	}

	public db_Object(JSONObject JObj)
	{
		try
		{
			id = JObj.getInt("id");
			bcode = Integer.parseInt(JObj.getString("bcode"));
			status = Integer.parseInt(JObj.getString("status"));
			address = JObj.getString("address");
			tel = JObj.getString("tel");
			lat = Double.valueOf(JObj.getString("lat"));
			lon = Double.valueOf(JObj.getString("lon"));
					
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}
	
	
}
