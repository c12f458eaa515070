// Stand-in for the Baidu location SDK: base class of location receivers.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
