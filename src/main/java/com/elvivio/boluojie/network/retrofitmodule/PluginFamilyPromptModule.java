/*
 * Holds a list of plain strings in prompt; getPrompt returns that same list, which is null until
 * setPrompt runs.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import java.util.ArrayList;

public class PluginFamilyPromptModule extends BaseModule {

	private ArrayList<String> prompt;

	public ArrayList<String> getPrompt() {
		return prompt;
	}

	public void setPrompt(ArrayList<String> prompt) {
		this.prompt = prompt;
	}
	
}
