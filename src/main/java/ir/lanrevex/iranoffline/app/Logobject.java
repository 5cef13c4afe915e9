/*
 * Mutable record for one row of the locs table; z_dbAdapter fills it when reading logs and writes
 * it through insertLog and updateById, and its boxed fields can be null.
 */
package ir.lanrevex.iranoffline.app;

/**
 * save log
 */
 
public class Logobject{
	public Long id;
	
	public Integer is_pars;
	
	public Double lat;
	public Double lon;
	
	public 	String aa;
	public	String bb;
	public	String cc;
	public 	Integer dd;
	public 	Integer ee;
	public 	Integer ff;
	
	public String description;
	public String uri;
	public String url;
	public Integer has_image;
	public Long date;
	public byte[] image;
	public Integer clicked;
}
