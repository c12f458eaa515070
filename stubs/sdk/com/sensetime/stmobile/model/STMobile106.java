// Stand-in for the SenseTime mobile SDK (no native library): one face with its 106 key points.
package com.sensetime.stmobile.model;

public class STMobile106 {
}
