/*
 * Serializable holder for a user's account, profile, level and message counters, with public
 * fields set directly. userId and userGender start at -1, numbers at zero and strings empty, so no
 * field is null on construction.
 */
package com.solvito.tiku.info;

import java.io.Serializable;

public class AccountInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int userId=-1;
	public String userName="";
	public String password="";
	public int groupID=0;
	public String picUrl = "";
	public String nickName = "";
	public int userExp=0;
	public int userScore=0;
	public int userGender = -1;
	public String province = "";
	public String level_groupName ="";
	public String level_name ="";
	public int level_expcaps=0;
	public int level_explimit=0;
	public int level_number=0;
	public int notify_number = 0;
	public int msg_number = 0;
	public int subjectId=0;
	public String displayTitle="";
	
}
