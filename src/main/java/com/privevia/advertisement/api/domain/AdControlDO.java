package com.privevia.advertisement.api.domain;

/**
 * The backend's ad control: config_value is the ad switch ("1" on, "0" off).
 */
public class AdControlDO {
    public String config_value;
}
