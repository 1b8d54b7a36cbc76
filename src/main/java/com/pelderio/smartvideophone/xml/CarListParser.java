/*
 * Turns a JSON array text into CarInfo objects, one per element, each with six string fields
 * copied from it. Parsing stops at the first error but keeps the objects already built, so null or
 * malformed input gives an empty list rather than null.
 */
package com.pelderio.smartvideophone.xml;

import com.pelderio.smartvideophone.b.CarInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CarListParser
{
    public static List parse(String carList)
    {
        JSONArray jarray;
        List infos;
        infos = new ArrayList();
        try {
            jarray = new JSONArray(carList);
        for(int i= 0; i < jarray.length(); i++)
        {
            CarInfo carInfo = new CarInfo();
            // Keys map as follows: carFrame to frameNum, referMobile to phoneNum, item to type and
            // referCustomer to other. getString throws when a key is missing, which ends the loop.
            String frameNumber = jarray.getJSONObject(i).getString("carFrame");
            String carNumber = jarray.getJSONObject(i).getString("carNum");
            String phoneNumber = jarray.getJSONObject(i).getString("referMobile");
            String status = jarray.getJSONObject(i).getString("status");
            String type = jarray.getJSONObject(i).getString("item");
            String referCustomer = jarray.getJSONObject(i).getString("referCustomer");
            carInfo.setCarNum(carNumber);
            carInfo.setFrameNum(frameNumber);
            carInfo.setPhoneNum(phoneNumber);
            carInfo.setStatus(status);
            carInfo.setType(type);
            carInfo.setOther(referCustomer);
            infos.add(carInfo);
        }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (NullPointerException e) {
        }
        return infos;
    }

}
