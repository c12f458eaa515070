/*
 * Carries three strings: image, rechargeDes and favor. They are set either together through the
 * three-argument constructor or one at a time through the setters.
 */
package com.elvivio.boluojie.entity;

public class VIPRechargeEntity extends Entity {
    private static final long serialVersionUID = 1L;
    private String        image;

    private String        rechargeDes;

    private String        favor;

    /**
     * Stores the arguments exactly as given, nulls included.
     */
    public VIPRechargeEntity(String image, String rechargeDes, String favor) {
        this.image = image;
        this.rechargeDes = rechargeDes;
        this.favor = favor;
    }
    
	/**
	 * Leaves all three fields null until the setters run.
	 */
	public VIPRechargeEntity(){
	}

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRechargeDes() {
        return rechargeDes;
    }

    public void setRechargeDes(String rechargeDes) {
        this.rechargeDes = rechargeDes;
    }

    public String getFavor() {
        return favor;
    }

    public void setFavor(String favor) {
        this.favor = favor;
    }

}
