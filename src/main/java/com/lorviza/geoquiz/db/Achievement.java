/*
 * Plain record for one achievement row: code, made flag and date.
 */
package com.lorviza.geoquiz.db;

import java.util.Date;

public class Achievement {
	
	// codes
	public String code;
	
	public boolean made;
	
	public Date createDate;
}
