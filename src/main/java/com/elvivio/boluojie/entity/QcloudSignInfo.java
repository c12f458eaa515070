package com.elvivio.boluojie.entity;

public class QcloudSignInfo extends Entity {
}
