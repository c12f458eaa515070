package com.elvivio.boluojie.entity;

public class AnimConfig extends Entity {
}
