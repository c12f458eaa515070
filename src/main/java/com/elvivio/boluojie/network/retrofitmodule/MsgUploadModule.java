package com.elvivio.boluojie.network.retrofitmodule;

import java.util.ArrayList;

/**
 * Answer of "msg/upload": the URLs of the uploaded files, in the order sent.
 */
public class MsgUploadModule extends BaseModule {

    private ArrayList<String> file;

    public ArrayList<String> getFile() {
        return file;
    }

    public void setFile(ArrayList<String> file) {
        this.file = file;
    }

}
