package ir.lanrevex.iranoffline;

/**
 * Mutable holder for one location row; boxed fields let absent columns stay null, and aa to ff
 * mirror the spare table columns.
 */
public class Logobject{
	public Long    id;
	public Double  lat;
	public Double  lon;
	public String  description;
	public String  uri;
	public String  url;//Object ID
	public Long    date;
	public byte[]  image;
	public Integer clicked;
	public Integer is_pars;
	public Integer has_image; // ۰ = false & غیر صفر = true;
	public String  aa;
	public String  bb;
	public String  cc;
	public Integer dd;
	public Integer ee;
	public Integer ff;
}
