/* A stand-in for the AMap search SDK's RegeocodeAddress (not the vendor's code). */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress, province, city, cityCode;

    public RegeocodeAddress(String formatAddress, String province, String city, String cityCode) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
