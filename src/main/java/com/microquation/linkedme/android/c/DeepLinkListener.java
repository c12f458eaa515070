/*
 * Callback that receives a resolved deep link as a universal object, its link properties and a
 * result, any of which may be null.
 */
package com.microquation.linkedme.android.c;

import android.support.annotation.Nullable;

import com.microquation.linkedme.android.f.LinkResult;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;

public interface DeepLinkListener {

    void onLink(@Nullable LMUniversalObject linkedmeUniversalObject, @Nullable LinkProperties linkProperties, @Nullable LinkResult error);

}
