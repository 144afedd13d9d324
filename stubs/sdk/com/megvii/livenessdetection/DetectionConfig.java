package com.megvii.livenessdetection;

/**
 * Stand-in for the Face++ liveness SDK's detection settings (com.megvii.livenessdetection), which no
 * registry serves: the thresholds FaceQualityEvaluator reads, with working defaults.
 */
public class DetectionConfig {
	public int minBrightness = 70;
	public int maxBrightness = 230;
	public float gaussianBlur = 0.15F;
	public float motionBlur = 0.15F;
	public float yawAngle = 0.17F;
	public float pitchAngle = 0.17F;
	public float eyeOpenThreshold = 0.3F;
	public float mouthOpenThreshold = 0.2F;
	public float integrity = 0.9F;
	public int minFaceSize = 150;
}
