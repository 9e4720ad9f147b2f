/*
 * Plain data holder for a user's red packet, with public fields and no behavior.
 */
package com.belsara.element;

public class RedBag_User
{
	public String id;//红包id
	public String title;
	public double money;//可用金额
	public String picurl;
	public String url;
	public double limit;
	public int ordertype;
	
}
