/*
 * Serializable holder for ID-card recognition and liveness-check data, with public mutable fields
 * and no behaviour; most string fields start as empty strings, while several others, such as
 * officeAdress, useful_life, delta and imageActions, start as null.
 */
package com.ralvivio.xzyd.faceplusplus.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class IDCardBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form compatible; changing it breaks
     * deserializing earlier instances.
     */
    private static final long serialVersionUID = 4933299049724623803L;

    public String headImagePath = "";

    public double confidence;//可信度
    public double threshold;
    public double hundredThreshold;
    public double tenThreshold;
    /**
     * "gender": F：女性、M：男性、N：未知；
     * "side": "front"(如果是反面此值为back)
     */

    public String officeAdress;
    public String address = "";
    public String useful_life;
    public String birthday = "";
    public String gender = "";
    public String id_card_number = "";
    public String name = "";
    public String race = "";
    public String side = "";

    public String bestImgpath;
    public String delta;

    public boolean appIsOkFace;

    public boolean isHandInput; // 手动输入
    public String frontImagePath, backImagePath;
    public boolean isTaobao;
    public int canModify;
    public String verifyresult; // 是否人证核验
    public boolean isDetectionFail = false;
    public boolean isIDCardDetection;
    public int LivenessTime = 3;
    public boolean isOnlyLiveness;
    /**
     * Created eagerly, so callers can put entries without a null check.
     */
    public HashMap<String, byte[]> images = new HashMap<>();

    /**
     * 活体检测 照片信息
     */
    public ArrayList<String> imageActions;

}
