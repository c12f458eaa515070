package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.VersionInfo;

/**
 * Answer of "version": the newest version of the app.
 */
public class VersionModule extends BaseModule {

    private VersionInfo version;

    public VersionInfo getVersion() {
        return version;
    }

    public void setVersion(VersionInfo version) {
        this.version = version;
    }

}
