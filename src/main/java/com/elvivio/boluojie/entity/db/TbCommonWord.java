/*
 * Maps one row of the xUtils table tb_common_word: an int key in column tb_index and the saved
 * text in column word, with plain accessors for both.
 */
package com.elvivio.boluojie.entity.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * A phrase the user saved for quick sending in live rooms.
 */
@Table(name = "tb_common_word")
public class TbCommonWord implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * The field is named index but its column is tb_index; queries against the table must use the
	 * column name.
	 */
	@Id(column = "tb_index")
	private int index;

	@Column(column = "word")
	private String word;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
