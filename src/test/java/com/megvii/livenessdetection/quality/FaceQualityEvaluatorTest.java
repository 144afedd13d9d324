package com.megvii.livenessdetection.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.bean.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceQualityEvaluatorTest {

	/**
	 * Only blur, yaw and size vary. Every other field keeps one fixed value in all frames, so a
	 * score difference comes from those three.
	 */
	static FaceInfo face(float blur, float yaw, int size) {
		FaceInfo face = new FaceInfo();
		face.brightness = 150;
		face.gaussianBlur = blur;
		face.motionBlur = 0.02F;
		face.yaw = yaw;
		face.pitch = 0.02F;
		face.leftEyeHWRatio = 0.4F;
		face.rightEyeHWRatio = 0.4F;
		face.mouthHWRatio = 0.05F;
		face.eyeLeftDet = 0.9F;
		face.eyeRightDet = 0.9F;
		face.mouthDet = 0.9F;
		face.integrity = 1F;
		face.faceSize = new Rect(0, 0, size, size);
		return face;
	}

	static float score(FaceQualityEvaluator evaluator, FaceInfo face) {
		// assessQuality writes its result into the face itself; a new DetectionConfig is used each
		// time.
		evaluator.assessQuality(face, new DetectionConfig());
		return face.faceQuality;
	}

	@Test
	public void sharpFrontalFaceScoresAboveBlurredTurnedOrSmallOnes() {
		FaceQualityEvaluator evaluator = new FaceQualityEvaluator();
		float sharp = score(evaluator, face(0.02F, 0.02F, 300));
		assertTrue(sharp > 50);
		assertTrue(sharp > score(evaluator, face(0.3F, 0.02F, 300)));
		assertTrue(sharp > score(evaluator, face(0.02F, 0.3F, 300)));
		// A 100 px face scores exactly 0, whatever its sharpness.
		assertEquals(0F, score(evaluator, face(0.02F, 0.02F, 100)), 0F);
	}

	@Test
	public void smoothingKeepsTheLowestOfTheLastFive() {
		FaceQualityEvaluator evaluator = new FaceQualityEvaluator();
		// After reset(true), smoothQuality is the lowest faceQuality of the last five frames.
		evaluator.reset(true);
		FaceInfo blurred = face(0.3F, 0.02F, 300);
		evaluator.assessQuality(blurred, new DetectionConfig());
		float low = blurred.faceQuality;
		FaceInfo sharp = null;
		for (int i = 0; i < 4; i++) {
			sharp = face(0.02F, 0.02F, 300);
			evaluator.assessQuality(sharp, new DetectionConfig());
		}
		// The window holds five frames: the blurred one plus four sharp ones, so the minimum is
		// still the blurred score.
		assertEquals(low, sharp.smoothQuality, 0F);
		// The sixth frame pushes the blurred one out, leaving only sharp scores.
		evaluator.assessQuality(sharp, new DetectionConfig());
		assertEquals(sharp.faceQuality, sharp.smoothQuality, 0F);
	}
}
