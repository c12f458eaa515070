package com.elvivio.boluojie.entity;

public class QuanTopicInfo extends Entity {
}
