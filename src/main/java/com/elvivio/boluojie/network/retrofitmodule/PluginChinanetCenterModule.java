/*
 * Holds one string, upload_token, with accessor names that keep the underscore of the field name.
 */
package com.elvivio.boluojie.network.retrofitmodule;

public class PluginChinanetCenterModule extends BaseModule {

	private String upload_token;

	public String getUpload_token() {
		return upload_token;
	}

	public void setUpload_token(String upload_token) {
		this.upload_token = upload_token;
	}
	
}
