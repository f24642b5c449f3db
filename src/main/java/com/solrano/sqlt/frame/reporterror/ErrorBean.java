/*
 * Plain holder for one crash report's fields, which ErrorUtil.save writes as JSON.
 */
package com.solrano.sqlt.frame.reporterror;

/** 异常报告 */
public class ErrorBean {
	public int sid;
	public String imei;
	public String systemversion;
	public String softversion;
	public String phonename;
	public String error;
}
