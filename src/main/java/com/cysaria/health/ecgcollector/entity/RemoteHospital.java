/*
 * Extends EcgHospitalInfo with one extra string, addressDetail, exposed through a plain getter and
 * setter.
 */
package com.cysaria.health.ecgcollector.entity;

import com.jallavex.ksoap.client.electronical.entity.EcgHospitalInfo;

public class RemoteHospital extends EcgHospitalInfo {
    private String addressDetail;

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }
}
