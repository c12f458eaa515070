/*
 * Looks up display data for activity categories in the preloaded category list held by the
 * application, and maps message type codes to fixed labels. Every lookup reads the list again from
 * application.mPreload, so the results follow whatever list is loaded at call time.
 */
package com.elvivio.boluojie.common;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.entity.ActiveCategory;

import java.util.List;

public class ActiveCategoryUtil
{
	/**
	 * Searches the list by id in order; an unknown id falls back to the first category's small
	 * icon, and a null or empty list gives null. Example: ids [3, 5] with categoryId 7 returns the
	 * icon of id 3.
	 */
	public static String getCategoryIconSmall(final BaseApplication application, final int categoryId)
	{
		final List<ActiveCategory> categories = application.mPreload.getActive_category();
		if (categories != null && categories.size() > 0)
			for (int i = 0; i < categories.size(); i++)
				if (categories.get(i).getId() == categoryId)
					return categories.get(i).getIconSmall();
		return categories != null && categories.size() > 0 ? categories.get(0).getIconSmall() : null;
	}

	/**
	 * Same search and fallback as getCategoryIconSmall, returning the default drawable value
	 * instead of the icon.
	 */
	public static String getCategoryDefaultDrawable(final BaseApplication application, final int categoryId)
	{
		final List<ActiveCategory> categories = application.mPreload.getActive_category();
		if (categories != null && categories.size() > 0)
			for (int i = 0; i < categories.size(); i++)
				if (categories.get(i).getId() == categoryId)
					return categories.get(i).getDefaultDrawable();
		return categories != null && categories.size() > 0 ? categories.get(0).getDefaultDrawable() : null;
	}

	/**
	 * Names come back in list order, so index i matches category i; a null or empty list gives
	 * null, not an empty array.
	 */
	public static String[] getCategoryNames(final BaseApplication application)
	{
		final List<ActiveCategory> categories = application.mPreload.getActive_category();
		String[] sCategoryNames = null;
		if (categories != null && categories.size() > 0)
		{
			sCategoryNames = new String[categories.size()];
			for (int i = 0; i < categories.size(); i++)
				sCategoryNames[i] = categories.get(i).getName2();
		}
		return sCategoryNames;
	}

	/**
	 * Only type ids 1, 2 and 3 have labels; any other id, including 0, returns the empty string.
	 */
	public static String getMessageLabel(final int typeId)
	{
		String sLabel = "";
		if (typeId == 1)
			sLabel = "AA制";
		else if (typeId == 2)
			sLabel = "我买单";
		else if (typeId == 3)
			sLabel = "你请客";

		return sLabel;
	}
}
