/*
 * Holds one region row: its name, its code and the code of its parent region, with provinces
 * pointing at 0. Only the name has a getter.
 */
package com.cysaria.health.common.entity;

/**
 * 地域(省/市/区县), 对应表 province_cities_areas 的一行
 */
public class Area {

    /** 地域名称 */
    private String name;
    /** 地域编码 */
    private int code;
    /** 上级地域编码, 省级为0 */
    private int parentCode;

    public Area(String name, int code, int parentCode) {
        this.name = name;
        this.code = code;
        this.parentCode = parentCode;
    }

    public String getName() {
        return name;
    }
}
