/*
 * String keys declared as interface constants, which are implicitly public, static and final; each
 * value is its field name in lower case, and the keys form an mm_detail_ group and a shorter
 * mm_adn_ group.
 */
package com.qq.e.tan.adevent;

public interface AdEventKeys {

    @Deprecated
    String INTERNAL_PLACEHOLDER = "internal_placeholder";
    String MM_ADNS = "mm_adns";
    String MM_DETAIL_BPG = "mm_detail_bpg";
    String MM_DETAIL_PRECISION_REVENUE = "mm_detail_precision_revenue";
    String MM_DETAIL_ADN_NAME = "mm_detail_adn_name";
    String MM_DETAIL_ADN_UNIT_ID = "mm_detail_adn_unit_id";
    String MM_DETAIL_ADN_PLACEMENT_ID = "mm_detail_adn_placement_id";
    String MM_DETAIL_LOAD_EC = "mm_detail_load_ec";
    String MM_DETAIL_LOAD_EM = "mm_detail_load_em";
    String MM_DETAIL_IS_C2S = "mm_detail_is_c2s";
    String MM_DETAIL_PRICE = "mm_detail_price";
    String MM_DETAIL_TS = "mm_detail_ts";
    String MM_DETAIL_RESULT = "mm_detail_result";
    String MM_DETAIL_LOAD_DURATION = "mm_detail_load_duration";

    /**
     * This group reuses the name, precision revenue, unit id, placement id and load duration
     * fields of the mm_detail_ group under the mm_adn_ prefix.
     */
    String MM_ADN_NAME = "mm_adn_name";
    String MM_ADN_PRECISION_REVENUE = "mm_adn_precision_revenue";
    String MM_ADN_UNIT_ID = "mm_adn_unit_id";
    String MM_ADN_PLACEMENT_ID = "mm_adn_placement_id";
    String MM_ADN_LOAD_DURATION = "mm_adn_load_duration";

}
