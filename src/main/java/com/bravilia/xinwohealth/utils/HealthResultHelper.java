/*
 * Grades a urine test record into a HealthLevel per item and one overall level; the record is a
 * map from item names such as "ph" or "glu" to integer codes. A static table gives each item a
 * HealthRange of codes counted as good, caution or abnormal. calcItemLevel looks items up there,
 * using a child table for sg below age 14 and skipping glu, bld and bil when vc is 3 or more.
 * calcHealthLevel then folds the item levels into one result.
 */
package com.bravilia.xinwohealth.utils;

import com.bravilia.xinwohealth.model.HealthLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测结果评估
 */
public class HealthResultHelper {

    private static class HealthRange {
        public final List<Integer> good = new ArrayList<>();
        public final List<Integer> caution = new ArrayList<>();
        public final List<Integer> abnormal = new ArrayList<>();

        public HealthRange initGood(int... arr) {
            good.clear();
            for (int i : arr)
                good.add(i);
            return this;
        }

        public HealthRange initCaution(int... arr) {
            caution.clear();
            for (int i : arr)
                caution.add(i);
            return this;
        }

        public HealthRange initAbnormal(int... arr) {
            abnormal.clear();
            for (int i : arr)
                abnormal.add(i);
            return this;
        }

        /**
         * Lists are tried good, then caution, then abnormal, and a code in none grades Invalid;
         * for ph, 3 gives Caution and 7 gives Invalid.
         */
        public HealthLevel getLevel(int v) {
            return good.contains(v) ? HealthLevel.Good
                    : caution.contains(v) ? HealthLevel.Caution : abnormal.contains(v) ? HealthLevel.Abnormal
                    : HealthLevel.Invalid;
        }
    }

    private final static Map<String, HealthRange> mapRanges = new HashMap<>();
    private static String[] items;
    private static String[] itemsExcludeVC;

    static {
        HealthRange range;
        range = new HealthRange();
        range.initGood(1, 2).initCaution(0, 3).initAbnormal(4);
        mapRanges.put("ph", range);

        range = new HealthRange();
        range.initGood(3, 4, 5).initCaution(1, 2, 6).initAbnormal(0);
        mapRanges.put("sg", range);

        range = new HealthRange();
        range.initGood(1, 2, 3, 4, 5).initCaution(6).initAbnormal(0);
        mapRanges.put("sg_child", range);

        range = new HealthRange();
        // vc has no caution codes, and 2 is Abnormal here even though isVcValid still accepts it.
        range.initGood(0, 1).initCaution().initAbnormal(2, 3, 4);
        mapRanges.put("vc", range);

        range = new HealthRange();
        range.initGood(0).initCaution(1).initAbnormal(2, 3, 4);
        mapRanges.put("ubg", range);

        range = new HealthRange();
        range.initGood(0).initCaution(1).initAbnormal(2, 3);
        mapRanges.put("bil", range);

        range = new HealthRange();
        range.initGood(0).initCaution(1).initAbnormal(2, 3);
        mapRanges.put("bld", range);

        range = new HealthRange();
        range.initGood(0, 1).initCaution(2).initAbnormal(3, 4);
        mapRanges.put("leu", range);

        range = new HealthRange();
        range.initGood(0, 1).initCaution(2).initAbnormal(3, 4, 5);
        mapRanges.put("pro", range);

        range = new HealthRange();
        range.initGood(0, 1).initCaution(2).initAbnormal(3, 4, 5);
        mapRanges.put("glu", range);

        range = new HealthRange();
        range.initGood(0).initCaution(1).initAbnormal(2, 3);
        mapRanges.put("ket", range);

        range = new HealthRange();
        range.initGood(0).initCaution(1).initAbnormal(2);
        mapRanges.put("nit", range);

        items = new String[]{"ubg", "ket", "sg", "leu", "ph", "bld", "nit", "vc", "pro", "bil", "glu"};

        itemsExcludeVC = new String[]{"ubg", "ket", "sg", "leu", "ph", "nit", "pro"};
    }

    /**
     * Requires a "vc" entry; codes 0 to 2 pass and 3 or above fail.
     */
    private static boolean isVcValid(Map<String, Integer> record) {
        // vc小于3时才算有效
        return record.get("vc") < 3;
    }

    private static HealthLevel calcItemLevel(int age, Map<String, Integer> record, String item) {
        /** 自定义判定范围 **/
        // 儿童比重采用单独的判定范围
        String rangeName = item;
        // For age 9 the range is "sg_child", where code 1 is Good; for an adult the "sg" range
        // puts 1 in Caution.
        if (age < 14 && "sg".equals(item)) rangeName = item + "_child";

        HealthRange range = mapRanges.get(rangeName);
        // Every graded item needs an entry in the record, since its value is unboxed when passed
        // to getLevel.
        Integer value = record.get(item);
        return range.getLevel(value);
    }

    public static Map<String, HealthLevel> calcItemLevel(int age, Map<String, Integer> record) {
        Map<String, HealthLevel> result = new HashMap<>();
        String[] arrItems;

        // When vc fails, glu, bld and bil are set to Invalid and vc to Abnormal instead of being
        // graded, and the loop covers the other seven items, so both branches return all eleven
        // keys.
        if (isVcValid(record)) {
            // Vc结果不干扰糖，潜血，胆红素结果
            arrItems = items;
        } else {
            arrItems = itemsExcludeVC;
            // Vc结果异常，返回元素包含vc:3, glu:-1, bld:-1, bil:-1
            result.put("vc", HealthLevel.Abnormal);
            result.put("glu", HealthLevel.Invalid);
            result.put("bld", HealthLevel.Invalid);
            result.put("bil", HealthLevel.Invalid);
        }

        for (String itemName : arrItems) {
            result.put(itemName, calcItemLevel(age, record, itemName));
        }
        return result;
    }

    public static HealthLevel calcHealthLevel(int age, Map<String, Integer> record) {
        HealthLevel level;
        Map<String, HealthLevel> tmpMap = calcItemLevel(age, record);

        // Any Abnormal item decides first, so a vc of 3 or more always ends Abnormal overall;
        // next, glu and ket both at Caution escalate to Abnormal.
        if (tmpMap.values().contains(HealthLevel.Abnormal)) {
            level = HealthLevel.Abnormal;
        } else if (tmpMap.get("glu").equals(HealthLevel.Caution)
                && tmpMap.get("ket").equals(HealthLevel.Caution)) {
            level = HealthLevel.Abnormal;
        } else {
            // Two Cautions among pro, bld and leu, for example pro 2 and leu 2, are enough for
            // Abnormal.
            int cautionCount = 0;

            if (tmpMap.get("pro").equals(HealthLevel.Caution)) ++cautionCount;
            if (tmpMap.get("bld").equals(HealthLevel.Caution)) ++cautionCount;
            if (tmpMap.get("leu").equals(HealthLevel.Caution)) ++cautionCount;

            if (cautionCount >= 2) {
                level = HealthLevel.Abnormal;
            } else if (tmpMap.get("ubg").equals(HealthLevel.Caution)
                    && tmpMap.get("bil").equals(HealthLevel.Caution)) {
                // ubg and bil both at Caution, for example codes 1 and 1, also give Abnormal.
                level = HealthLevel.Abnormal;
            } else if (tmpMap.values().contains(HealthLevel.Caution)) {
                level = HealthLevel.Caution;
            } else if (!tmpMap.values().contains(HealthLevel.Invalid)) {
                // Good needs no Caution and no Invalid item; with no Caution or Abnormal but one
                // code outside its lists, such as ph 7, the result is Invalid.
                level = HealthLevel.Good;
            } else {
                level = HealthLevel.Invalid;
            }
        }
        return level;
    }

}
