/*
 * Holds one key with its token. It has getters only, so the fields are set only by reflection,
 * such as JSON deserialization.
 */
package com.meltatia.bomm.event.pojo;

/**
 * An upload key and the token that is good for that key.
 */
public class Certificate {
	private String key;
	private String token;

	public String getKey() {
		return key;
	}

	public String getToken() {
		return token;
	}

}
