package com.elvivio.boluojie.entity;

public class RankTagInfo extends Entity {
}
