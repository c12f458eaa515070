// Stand-in for the SenseTime mobile SDK (no native library): result of a human-action detection.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobile106;

public class STHumanAction {
    private STMobile106[] faces = new STMobile106[0];

    /** the detected faces (none: no detector runs here) */
    public STMobile106[] getMobileFaces() {
        return faces;
    }

    /** replaces the faces (e.g. by the beautified ones); false for null */
    public boolean replaceMobile106(STMobile106[] newFaces) {
        if (newFaces == null) {
            return false;
        }
        faces = newFaces;
        return true;
    }
}
