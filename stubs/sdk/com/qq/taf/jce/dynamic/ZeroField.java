// Stand-in for the Tencent JCE (TAF) dynamic-structure library: a field holding the zero value.
package com.qq.taf.jce.dynamic;

public class ZeroField extends JceField {
    ZeroField(int tag) {
        super(tag);
    }
}
