package com.elvivio.boluojie.entity;

public class LiveFamilyInfo extends Entity {
}
