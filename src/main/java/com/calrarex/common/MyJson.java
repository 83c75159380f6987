/*
 * Extends JSONObject with typed getters that take a fallback value. A null or empty key returns
 * the default. Any exception from the one-argument base getter, such as a missing key or an
 * unconvertible value, also returns the default instead of propagating.
 */
package com.calrarex.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJson extends JSONObject {
	
	public MyJson() {
		super();
	}

	public MyJson(String json) throws JSONException {
		super(json);
	}
	
	public JSONObject getJSONObject(String key, JSONObject defData) {
		if (null == key || key.equals("")) {
			return defData;
		}
		JSONObject reJo = defData;
		try {
			// With one argument this call resolves to the JSONObject method, not back to this
			// overload.
			reJo = this.getJSONObject(key);
		} catch (Exception e) {

		}
		return reJo;
	}
	
	public JSONArray getJSONArray(String key, JSONArray defData) {
		if (null == key || key.equals("")) {
			return defData;
		}
		JSONArray reJo = defData;
		try {
			reJo = this.getJSONArray(key);
		} catch (Exception e) {

		}
		return reJo;
	}
	
	public String getString(String key, String defData) {
		if (null == key || key.equals("")) {
			return defData;
		}
		String reS = defData;
		try {
			reS = this.getString(key);
		} catch (Exception e) {

		}
		return reS;
	}
	
	public int getInt(String key, int defData) {
		if (null == key || key.equals("")) {
			return defData;
		}
		int reS = defData;
		try {
			reS = this.getInt(key);
		} catch (Exception e) {

		}
		return reS;
	}
	
	public Boolean getBoolean(String key, Boolean defData) {
		if (null == key || key.equals("")) {
			return defData;
		}
		Boolean reS = defData;
		try {
			reS = this.getBoolean(key);
		} catch (Exception e) {

		}
		return reS;
	}
	
	/**
	 * Named getString but reads a double. Java picks it over the String overload by the Double
	 * default, so getString(k, 0.0) returns a Double. A bare null default does not compile,
	 * because both overloads fit.
	 */
	public Double getString(String key, Double defData) {
		if (null == key || key.equals("")) {
			return defData;
		}
		Double reS = defData;
		try {
			reS = this.getDouble(key);
		} catch (Exception e) {

		}
		return reS;
	}
	
	public Long getLong(String key, Long defData) {
		if (null == key || key.equals("")) {
			return defData;
		}
		Long reS = defData;
		try {
			// The result is boxed, so a null default comes back as null when the value is missing.
			reS = this.getLong(key);
		} catch (Exception e) {

		}
		return reS;
	}

}
