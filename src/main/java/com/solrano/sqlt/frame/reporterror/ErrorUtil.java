/*
 * Writes one ErrorBean as a UTF-8 JSON object to fileName under path, creating missing folders
 * first and replacing any file of that name.
 */
package com.solrano.sqlt.frame.reporterror;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ErrorUtil {
	/** 把异常报告存成一个json对象 */
	public static void save(String path, String fileName, ErrorBean bean)
			throws IOException, JSONException {
		JSONObject json = new JSONObject();
		// org.json drops a key whose value is null, so a null field is missing from the file, not
		// written as null.
		json.put("sid", bean.sid);
		json.put("imei", bean.imei);
		json.put("systemversion", bean.systemversion);
		json.put("softversion", bean.softversion);
		json.put("phonename", bean.phonename);
		json.put("error", bean.error);
		File dir = new File(path);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
