/*
 * String templates for contact endpoints: the path constants carry :corp_id and :dept_id
 * placeholders, and the query constants end in "=" so that ids can be appended.
 */
package com.evrerel.qidian.contact;

public class ContactContants {
	
	private static final String CONTACT_PROFILE = "/user";
	private static final String CONTACT_USERS = "/users";
	private static final String CONTACT_MY_DEPARTMENTS = "/user/depts";
	/**
	 * The fields query names the user attributes requested for each member of a department.
	 */
	private static final String CONTACT_DEPT_USERS = "/corps/:corp_id/depts/:dept_id/users?fields=['user_id','name','phone','user_dept_info','position']";

	private final static String CONTACT_VISIBILITY_SERVER = "visibility";
	private final static String CONTACT_ORG_SERVER = "getorgper?orgId=";
	/**
	 * The plural form takes a list of organisation ids, while the one above takes a single id.
	 */
	private final static String CONTACT_ORGS_SERVER = "getorgpers?orgIds=";

	private final static String CONTACT_ALL_INCRE = "/corps/:corp_id/contact?user_fields=['user_id','name','phone']";
	private final static String CONTACT_DEPT_INCRE = "/corps/:corp_id/depts/:dept_id/contact?user_fields=['user_id','name','phone']";

}
