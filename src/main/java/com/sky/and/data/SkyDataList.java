package com.sky.and.data;

import java.util.ArrayList;

/** List of SkyDataMap rows; its trans string is a JSON array of objects. */
public class SkyDataList extends ArrayList<SkyDataMap> {

    public SkyDataMap getAsMap(int idx) {
        return get(idx);
    }

    public String toTransString() {
        StringBuilder sb = new StringBuilder();
        SkyDataMap.write(sb, this);
        return sb.toString();
    }

    public void parseFromTransSt(String st) {
        Object v = new SkyDataMap.Reader(st).value();
        if (v instanceof SkyDataList) addAll((SkyDataList) v);
    }

    /** A code the list's maker sets for its reader (pageMovetab: 400 = switch to playlist). */
    private int resultCode = 0;

    public void setResultCode(int code) {
        resultCode = code;
    }

    public int getResultCode() {
        return resultCode;
    }
}
