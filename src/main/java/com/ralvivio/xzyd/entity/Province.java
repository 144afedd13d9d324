/*
 * Pairs a province name with its city names; setCity stores the given list reference, so later
 * changes to that list show through getCity.
 */
package com.ralvivio.xzyd.entity;

import java.util.List;

public class Province {
    private String province;
    private List<String> city;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<String> getCity() {
        return city;
    }

    public void setCity(List<String> city) {
        this.city = city;
    }

}
