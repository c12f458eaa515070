package com.elvivio.boluojie.network.retrofitmodule;

/**
 * Answer of "live/check_add": whether the user may share and link mic when starting a live.
 */
public class LiveCheckAddModule extends BaseModule {

    private boolean share;
    private boolean link_mic;

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isLink_mic() {
        return link_mic;
    }

    public void setLink_mic(boolean link_mic) {
        this.link_mic = link_mic;
    }

}
