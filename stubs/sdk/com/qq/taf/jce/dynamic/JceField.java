// Stand-in for the Tencent JCE (TAF) dynamic-structure library: a field of a JCE structure, keyed by
// its tag (StructField, in the app's tree, holds an array of them sorted by tag).
package com.qq.taf.jce.dynamic;

public abstract class JceField {
    private final int tag;

    JceField(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    /** a field with the zero value under the tag (also used as a search key by tag) */
    public static JceField createZero(int tag) {
        return new ZeroField(tag);
    }
}
