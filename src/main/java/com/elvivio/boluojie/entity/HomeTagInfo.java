package com.elvivio.boluojie.entity;

public class HomeTagInfo extends Entity {
}
