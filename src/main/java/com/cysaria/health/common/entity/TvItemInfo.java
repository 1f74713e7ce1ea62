/*
 * Immutable list item carrying a single name string, returned unchanged by getName.
 */
package com.cysaria.health.common.entity;

/**
 * 文字列表项(BaseTvItemRecyclerViewAdapter 显示其名称)
 */
public class TvItemInfo {

    private String name;

    public TvItemInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
