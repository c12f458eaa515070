package com.elvivio.boluojie.entity;

/**
 * Base of the gift and car animation configs read from config.txt (see AnimFrameConfig).
 */
public class AnimConfig extends Entity {


}
