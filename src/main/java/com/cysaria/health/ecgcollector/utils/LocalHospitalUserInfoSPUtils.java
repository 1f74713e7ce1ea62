/*
 * Declares an empty class with no fields or methods.
 */
package com.cysaria.health.ecgcollector.utils;

public class LocalHospitalUserInfoSPUtils {

}
