/*
 * Holds a struct's member fields in an array that binary search treats as sorted by ascending tag,
 * so the array given to the constructor must already be in that order. Lookups and updates search
 * with a zero-valued placeholder field that carries the requested tag. setByTag either replaces a
 * match in place or inserts at the sorted position by copying into an array one longer.
 * getFieldByTag returns null when the tag is absent.
 */
package com.qq.taf.jce.dynamic;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 结构体/类
 */
public class StructField extends JceField {

	private static final Comparator<JceField> tagComp = new Comparator<JceField>() {
		@Override
		public int compare(JceField o1, JceField o2) {
			return o1.getTag() - o2.getTag();
		}
	};

	//成员变量数据
	private JceField[] data;

	StructField(JceField[] data, int tag) {
		super(tag);
		this.data = data;
	}

    /**
     * 获取JceField
     * @return JceField
     */
	public JceField[] get() {
		return data;
	}

    /**
     * 设置指定Tag的JceField
     * @param tag Tag
     * @param field JceField
     * @return 该Tag是否已存在
     */

    public boolean setByTag(int tag, JceField field) {
		int pos = Arrays.binarySearch(data, JceField.createZero(tag), tagComp);
		if (pos >= 0) {
			data[pos] = field;
			return true;
		} else {
			//只好来克隆了
			pos = -pos - 1;
			JceField[] newdata = new JceField[data.length + 1];
			for (int i = 0; i < pos; i++) {
				newdata[i] = data[i];
			}
			newdata[pos] = field;
			for (int i = pos; i < data.length; i++) {
				newdata[i + 1] = data[i];
			}
			data = newdata;
			return false;
		}
	}

    /**
     * 获取JceField
     * @param tag Tag
     */
	public JceField getFieldByTag(int tag) {
		int pos = Arrays.binarySearch(data, JceField.createZero(tag), tagComp);
		if (pos >= 0) {
			return data[pos];
		}
		return null;

	}
}
