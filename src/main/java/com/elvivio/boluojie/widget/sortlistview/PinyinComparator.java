package com.elvivio.boluojie.widget.sortlistview;

import java.util.Comparator;

/**
 * Orders cities by their sort letter A-Z, with "#" (no letter) last; within a letter, by city
 * name.
 */
public class PinyinComparator implements Comparator<CityItem> {

	@Override
	public int compare(CityItem o1, CityItem o2) {
		String l1 = o1.getSortLetter() == null ? "#" : o1.getSortLetter();
		String l2 = o2.getSortLetter() == null ? "#" : o2.getSortLetter();
		boolean hash1 = "#".equals(l1), hash2 = "#".equals(l2);
		if (hash1 != hash2) {
			return hash1 ? 1 : -1;
		}
		int byLetter = l1.compareTo(l2);
		if (byLetter != 0) {
			return byLetter;
		}
		String c1 = o1.getCity() == null ? "" : o1.getCity();
		String c2 = o2.getCity() == null ? "" : o2.getCity();
		return c1.compareTo(c2);
	}
}
