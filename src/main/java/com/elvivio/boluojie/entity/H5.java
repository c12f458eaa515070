package com.elvivio.boluojie.entity;

public class H5 extends Entity {
}
