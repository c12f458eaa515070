/*
 * Common Serializable base for the entities, with only a fixed version id.
 */
package com.elvivio.boluojie.entity;

import java.io.Serializable;

/**
 * 基类实体类
 */

public class Entity implements Serializable {
    private static final long serialVersionUID = 1L;
}
