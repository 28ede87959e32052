/* A stand-in for the AMap search SDK's GeocodeResult (not the vendor's code); no caller asks for forward geocoding. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
