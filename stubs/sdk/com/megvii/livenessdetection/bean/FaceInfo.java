package com.megvii.livenessdetection.bean;

import android.graphics.Rect;

/**
 * Stand-in for the Face++ liveness SDK's per-frame face measurements, which no registry serves:
 * the fields FaceQualityEvaluator reads and the two scores it writes back.
 */
public class FaceInfo {
	public float brightness;
	public float gaussianBlur;
	public float motionBlur;
	public float yaw;
	public float pitch;
	public float leftEyeHWRatio;
	public float rightEyeHWRatio;
	public float mouthHWRatio;
	public float eyeLeftDet;
	public float eyeRightDet;
	public float mouthDet;
	public float integrity;
	public Rect faceSize;
	public float faceQuality;
	public float smoothQuality;
}
