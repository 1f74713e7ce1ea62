/*
 * Mutable holder for a three-level place made of Area objects for province, city and town. Each
 * level stays null until its setter is called, and the setters accept null.
 */
package com.cysaria.health.common.entity;

/**
 * 区县/镇 及其所属的市和省
 */
public class District {

    private Area province;
    private Area city;
    private Area town;

    public District() {
    }

    public Area getProvince() {
        return province;
    }

    public void setProvince(Area province) {
        this.province = province;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public Area getTown() {
        return town;
    }

    public void setTown(Area town) {
        this.town = town;
    }
}
