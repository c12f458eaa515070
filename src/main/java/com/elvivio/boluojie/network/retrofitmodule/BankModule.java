package com.elvivio.boluojie.network.retrofitmodule;

import java.util.ArrayList;

/**
 * Answer of "plugin/bank": the bank names offered for a family account.
 */
public class BankModule extends BaseModule {

    private ArrayList<String> bank;

    public ArrayList<String> getBank() {
        return bank;
    }

    public void setBank(ArrayList<String> bank) {
        this.bank = bank;
    }

}
