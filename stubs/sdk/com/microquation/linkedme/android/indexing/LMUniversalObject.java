// Stand-in for the LinkedME deep-link SDK: the content a link points at.
package com.microquation.linkedme.android.indexing;

import java.io.Serializable;

public class LMUniversalObject implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
