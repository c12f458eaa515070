package com.elvivio.boluojie.network.retrofitmodule;

/**
 * Answer of "user/edit_user_latlng": the city and province of the sent position.
 */
public class EditUserLatLngModule extends BaseModule {

    private String city;
    private String province;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

}
