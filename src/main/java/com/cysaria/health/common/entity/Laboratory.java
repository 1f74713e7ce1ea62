/*
 * Immutable record of one laboratory row: name, numeric id, parent id (0 at the top level), code
 * string and state, all fixed by the constructor.
 */
package com.cysaria.health.common.entity;

/**
 * 实验室/检测室, 对应表 laboratory 的一行
 */
public class Laboratory {

    private String name;
    private int id;
    /** 上级实验室ID, 顶级为0 */
    private int parentId;
    /** 实验室或检测室编码 */
    private String code;
    private int state;

    public Laboratory(String name, int id, int parentId, String code, int state) {
        this.name = name;
        this.id = id;
        this.parentId = parentId;
        this.code = code;
        this.state = state;
    }
}
