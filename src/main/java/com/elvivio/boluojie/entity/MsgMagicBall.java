/*
 * Carries a magic value with its maximum, an added amount, a percentage both as a float and as
 * text, a show flag and an id. No field is computed from another; each holds exactly what was last
 * set.
 */
package com.elvivio.boluojie.entity;

public class MsgMagicBall extends Entity {

	private long magic;
	/**
	 * Stored as given and not derived from magic and max_magic here, so a caller that updates
	 * magic must also set this field and percent_magic_word to keep them in step.
	 */
	private float percent_magic;
	private long max_magic;
	private long add_magic;
	private boolean is_show;
	private long id;
	private String percent_magic_word;
	public long getMagic() {
		return magic;
	}
	public void setMagic(long magic) {
		this.magic = magic;
	}
	public float getPercent_magic() {
		return percent_magic;
	}
	public void setPercent_magic(float percent_magic) {
		this.percent_magic = percent_magic;
	}
	public long getMax_magic() {
		return max_magic;
	}
	public void setMax_magic(long max_magic) {
		this.max_magic = max_magic;
	}
	public long getAdd_magic() {
		return add_magic;
	}
	public void setAdd_magic(long add_magic) {
		this.add_magic = add_magic;
	}
	public boolean is_show() {
		return is_show;
	}
	public void setIs_show(boolean is_show) {
		this.is_show = is_show;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPercent_magic_word() {
		return percent_magic_word;
	}
	public void setPercent_magic_word(String percent_magic_word) {
		this.percent_magic_word = percent_magic_word;
	}
	
}
