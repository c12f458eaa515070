package com.elvivio.boluojie.entity;

/**
 * 运营匹配群详情
 */
public class FriendCircleOfficeInfo extends Entity {

}
